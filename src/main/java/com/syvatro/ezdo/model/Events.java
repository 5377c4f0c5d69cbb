/*
 * List of Event whose clone returns Events; the copy shares the same Event objects.
 */
package com.syvatro.ezdo.model;

import java.util.ArrayList;

public class Events extends ArrayList<Event> {
    @Override
    public Events clone() {
        return (Events) super.clone();
    }
}
