/*
 * Swaps every events column key and both content URIs for the public CalendarContract constants,
 * and adds the device's time zone to each new event.
 */
package com.syvatro.ezdo.provider;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.syvatro.ezdo.model.Event;

import org.joda.time.DateTimeZone;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class CalendarProviderICSImpl extends CalendarProviderHCImpl {


    CalendarProviderICSImpl(Context context) {
        super(context);
    }

    /**
     * Inserts carry the default zone's ID, such as "Europe/Paris", because the calendar provider
     * expects an event time zone on insert. Updates built by createUpdateEvent do not add it.
     */
    @Override
    protected ContentValues createEvent(long calendarId, Event event) {
        ContentValues values = super.createEvent(calendarId, event);

        // Joda's default zone is converted to a java.util.TimeZone only to read its ID string.
        DateTimeZone dateTimeZone = DateTimeZone.getDefault();
        if (dateTimeZone != null) {
            String id = dateTimeZone.toTimeZone().getID();
            values.put(CalendarContract.Events.EVENT_TIMEZONE, id);
        }

        return values;
    }

    @Override
    protected Uri getCalendarContentUri() {
        return CalendarContract.Calendars.CONTENT_URI;
    }

    @Override
    protected Uri getEventsUri() {
        return CalendarContract.Events.CONTENT_URI;
    }

    @Override
    protected String getCalendarIdKey() {
        return CalendarContract.Events.CALENDAR_ID;
    }

    @Override
    protected String getTitleKey() {
        return CalendarContract.Events.TITLE;
    }

    @Override
    protected String getDescriptionKey() {
        return CalendarContract.Events.DESCRIPTION;
    }

    @Override
    protected String getStartDateKey() {
        return CalendarContract.Events.DTSTART;
    }

    @Override
    protected String getEndDateKey() {
        return CalendarContract.Events.DTEND;
    }

}
