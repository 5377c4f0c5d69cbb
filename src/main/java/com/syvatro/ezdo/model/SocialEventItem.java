/*
 * Describes one social event feed entry: the acting user, the state the event reached and a
 * comment, each with a getter and setter.
 */
package com.syvatro.ezdo.model;

public class SocialEventItem {
    BaseUser User;
    /**
     * Reuses the enum nested in SocialProgressItem, so the same numeric JSON codes 0 to 3 decode
     * here.
     */
    SocialProgressItem.EventState EventState;
    String Comment;

    public BaseUser getUser() {
        return User;
    }

    public void setUser(BaseUser user) {
        User = user;
    }

    public SocialProgressItem.EventState getEventState() {
        return EventState;
    }

    public void setEventState(SocialProgressItem.EventState eventState) {
        EventState = eventState;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }
}
