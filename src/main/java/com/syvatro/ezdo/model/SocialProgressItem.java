/*
 * Holds event counters for one item (done, dismissed, featured and total) plus an array of
 * per-event states decoded from numeric codes.
 */
package com.syvatro.ezdo.model;

import com.google.gson.annotations.SerializedName;

public class SocialProgressItem {

    /**
     * The counters are independent ints, and nothing checks that the parts add up to
     * TotalEventsCount.
     */
    int DoneEventsCount;
    int DismissedEventsCount;
    int FeaturedEventsCount;
    int TotalEventsCount;

    public int getDoneEventsCount() {
        return DoneEventsCount;
    }

    public void setDoneEventsCount(int doneEventsCount) {
        DoneEventsCount = doneEventsCount;
    }

    public int getDismissedEventsCount() {
        return DismissedEventsCount;
    }

    public void setDismissedEventsCount(int dismissedEventsCount) {
        DismissedEventsCount = dismissedEventsCount;
    }

    public int getFeaturedEventsCount() {
        return FeaturedEventsCount;
    }

    public void setFeaturedEventsCount(int featuredEventsCount) {
        FeaturedEventsCount = featuredEventsCount;
    }

    public int getTotalEventsCount() {
        return TotalEventsCount;
    }

    public void setTotalEventsCount(int totalEventsCount) {
        TotalEventsCount = totalEventsCount;
    }

    public EventState[] getEventStates() {
        return EventStates;
    }

    public void setEventStates(EventState[] eventStates) {
        EventStates = eventStates;
    }

    /**
     * Gson turns the codes 0 to 3 into these constants through SerializedName, and a code outside
     * that range gives null instead of a constant.
     */
    public enum EventState {
        @SerializedName("0") NotStarted,
        @SerializedName("1") Started,
        @SerializedName("2") Dissmised,
        @SerializedName("3") Finished
    }

    /**
     * One state per event, left null until set or filled from data.
     */
    EventState [] EventStates;


}
