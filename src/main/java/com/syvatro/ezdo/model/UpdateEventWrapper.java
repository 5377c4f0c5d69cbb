/*
 * Pairs an updated Plan with the user's Event, both read only through getters.
 */
package com.syvatro.ezdo.model;

public class UpdateEventWrapper {

    Plan Plan;
    Event UserEvent;

    public Event getUserEvent() {
        return UserEvent;
    }

    public Plan getPlan() {
        return Plan;
    }
}
