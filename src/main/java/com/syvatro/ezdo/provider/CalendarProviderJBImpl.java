/*
 * Lets the calendar app open an event in this app: each inserted event gets the app's package name
 * and a link to EventDetailsActivity for that user event.
 */
package com.syvatro.ezdo.provider;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.CalendarContract;

import com.syvatro.ezdo.activity.EventDetailsActivity;
import com.syvatro.ezdo.model.Event;

/**
 * This provider creates events with app launch uri
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class CalendarProviderJBImpl extends CalendarProviderICSImpl {

    CalendarProviderJBImpl(Context context) {
        super(context);
    }

    private void writeAppLaunch(Event event, ContentValues values) {
        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, getContext().getPackageName());
        values.put(CalendarContract.Events.CUSTOM_APP_URI, EventDetailsActivity.createLink(getContext(), event.getUsersEventId()));
    }

    /**
     * The link back to the app goes in the custom app URI, so the description holds only the short
     * text, without the share link.
     */
    @Override
    protected String getDescription(Event event) {
        return event.getShortDescr();
    }

    @Override
    protected ContentValues createEvent(long calendarId, Event event) {
        ContentValues values = super.createEvent(calendarId, event);
        writeAppLaunch(event, values);
        return values;
    }
}
