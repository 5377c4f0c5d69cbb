/*
 * Holds two pieces of UI state for the whole process in one lazily created instance: whether
 * popups may be shown, which starts as true, and a single event waiting to be displayed. Callers
 * share these values through getInstance.
 */
package com.syvatro.ezdo.manager;

import com.syvatro.ezdo.model.Event;

public class EventManager {

    private static EventManager mInstance = null;

    private boolean showPopups = true;

    /**
     * Null until a caller sets it, and it holds only one event, so setting a new one replaces the
     * previous one.
     */
    private Event eventToShowNow;

    private EventManager() {
        showPopups = true;
    }

    public static EventManager getInstance() {
        if(mInstance == null) {
            mInstance = new EventManager();
        }
        return mInstance;
    }

    public boolean isShowPopups() {
        return showPopups;
    }

    public void setShowPopups(boolean showPopups) {
        this.showPopups = showPopups;
    }

    public Event getEventToShowNow() {
        return eventToShowNow;
    }

    public void setEventToShowNow(Event eventToShowNow) {
        this.eventToShowNow = eventToShowNow;
    }
}
