/*
 * Reads calendars for the Honeycomb range with a wider column set: id, account name, display name
 * and owner account. All four fields of each CalendarInstance are filled, while the GB content
 * URIs and event writing are kept. Each calendar found is logged at debug level.
 */
package com.syvatro.ezdo.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.syvatro.ezdo.model.CalendarInstance;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for honeycomb devices
 */
class CalendarProviderHCImpl extends CalendarProviderGBImpl {

    /**
     * Positions into EVENT_PROJECTION. Values are read by index, so these must stay in step with
     * the projection's order.
     */
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;

    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
            CalendarContract.Calendars.OWNER_ACCOUNT                  // 3
    };

    CalendarProviderHCImpl(Context context) {
        super(context);
    }

    @Override
    public List<CalendarInstance> getAvailableCalendars() {
        ContentResolver cr = getContext().getContentResolver();
        Uri uri = getCalendarContentUri();
        // An empty selection with no arguments applies no filter, so every calendar row is
        // returned.
        String selection = "";
        String[] selectionArgs = new String[]{};
        Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
        List<CalendarInstance> instances = new ArrayList<CalendarInstance>();
        // Without a calendar provider there is no cursor, and so no calendars.
        if (cur == null) {
            return instances;
        }
        // The cursor starts before the first row, so moveToNext visits every row, and an empty
        // result yields an empty list. Unlike the GB version, rows with a null display name are
        // kept.
        while (cur.moveToNext()) {
            long calID;
            String displayName;
            String accountName;
            String ownerName;

            // Get the field values
            calID = cur.getLong(PROJECTION_ID_INDEX);
            displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
            accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
            ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);

            Log.d(TAG, String.format("Calendar found: id = %d, displayName = %s, account name = %s, ownerName = %s",
                    calID, displayName, accountName, ownerName));
            CalendarInstance calendarInstance = new CalendarInstance();
            calendarInstance.setId(calID);
            calendarInstance.setDisplayName(displayName);
            calendarInstance.setAccountName(accountName);
            calendarInstance.setOwnerAccount(ownerName);
            instances.add(calendarInstance);
        }
        cur.close();
        return instances;
    }

}
