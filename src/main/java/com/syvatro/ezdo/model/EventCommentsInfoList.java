/*
 * List of EventCommentsInfo whose clone keeps this type; copies share the same elements.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class EventCommentsInfoList extends ArrayList<EventCommentsInfo>{

    @Override
    public EventCommentsInfoList clone() {
        return (EventCommentsInfoList) super.clone();
    }
}
