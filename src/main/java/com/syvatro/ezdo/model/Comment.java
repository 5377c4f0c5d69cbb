package com.syvatro.ezdo.model;

import org.joda.time.DateTime;

/**
 * A user's comment on an event. EventId is the template event id. Fields bind to JSON keys by
 * exact name.
 */
public class Comment {
    long EventId;
    String UserName;
    String Text;
    DateTime CreatedDate;
    DateTime UpdatedDate;

    public void setEventId(long eventId) {
        EventId = eventId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public DateTime getCreatedDate() {
        return CreatedDate;
    }

    public DateTime getUpdatedDate() {
        return UpdatedDate;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "EventId=" + EventId +
                ", UserName='" + UserName + '\'' +
                ", Text='" + Text + '\'' +
                ", CreatedDate=" + CreatedDate +
                ", UpdatedDate=" + UpdatedDate +
                '}';
    }
}
