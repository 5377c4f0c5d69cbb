/*
 * Reads and writes calendar data for the oldest platform range, addressing the calendar provider
 * by raw content URIs under the com.android.calendar authority. Calendars are read by their _id
 * and name columns. Subclasses reuse these URIs and override them where newer APIs offer
 * constants.
 */
package com.syvatro.ezdo.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syvatro.ezdo.model.CalendarInstance;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.List;

class CalendarProviderGBImpl extends CalendarProviderBehaviour {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    protected final String AUTHORITY = "com.android.calendar";

    CalendarProviderGBImpl(Context context) {
        super(context);
    }

    /**
     * Returns one CalendarInstance per row that has a non-null name and a numeric id; a null or
     * empty cursor gives an empty list. The id is read as a string and parsed, so a row whose id
     * is not a number is logged and skipped rather than failing the whole list.
     */
    @Override
    public List<CalendarInstance> getAvailableCalendars() {
        // Run query

        String[] projection = { COLUMN_ID, COLUMN_NAME };

        ContentResolver cr = getContext().getContentResolver();
        Cursor managedCursor = cr.query(getCalendarContentUri(), projection, null, null, null);
        List<CalendarInstance> instances = new ArrayList<CalendarInstance>();
        if (managedCursor != null && managedCursor.moveToFirst()) {
            String calName;
            String calID;
            // Column positions are looked up by name once, outside the row loop.
            int nameColumn = managedCursor.getColumnIndex(COLUMN_NAME);
            int idColumn = managedCursor.getColumnIndex(COLUMN_ID);
            do {
                calName = managedCursor.getString(nameColumn);
                calID = managedCursor.getString(idColumn);
                if (calName != null) {
                    try {
                        long id = Long.parseLong(calID);
                        CalendarInstance calendarInstance = new CalendarInstance();
                        calendarInstance.setId(id);
                        calendarInstance.setDisplayName(calName);
                        instances.add(calendarInstance);
                    } catch (NumberFormatException e) {
                        Log.wtf(TAG, "Invalid data from calendar provider", e);
                    }
                }
            } while (managedCursor.moveToNext());
        }
        if (managedCursor != null) {
            managedCursor.close();
        }
        return instances;
    }

    /**
     * The HC impl inherits this URI; the ICS impl overrides it with the CalendarContract URI.
     */
    protected Uri getCalendarContentUri() {
        return Uri.parse("content://" + AUTHORITY + "/calendars");
    }

    @Override
    protected Uri getEventsUri() {
        return Uri.parse("content://" + AUTHORITY + "/events");
    }
}
