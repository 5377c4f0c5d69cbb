package com.syvatro.ezdo.model;

/**
 * Comment count of one template event, as the server lists them per plan.
 */
public class EventCommentsInfo {
    long EventId;
    int Count;

    public long getEventId() {
        return EventId;
    }

    public int getCount() {
        return Count;
    }
}
