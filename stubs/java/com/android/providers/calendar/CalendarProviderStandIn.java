/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which a phone
 * has and Robolectric doesn't.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the Calendars and Events tables that the app reads and writes in SQLite, with one local
 * calendar to choose. The start and the tests register it; the app itself declares no provider.
 */
public class CalendarProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.android.calendar";

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT_ID = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "calendar-stand-in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these columns exist, so inserting an event with any other column makes
                // SQLite reject it and insert give null, while the device provider has many more.
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_displayName TEXT, account_name TEXT, ownerAccount TEXT)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                        + " customAppPackage TEXT, customAppUri TEXT)");
                db.execSQL("INSERT INTO Calendars (calendar_displayName, account_name, ownerAccount)"
                        + " VALUES (?, ?, ?)", new Object[]{"Local", "local", "local"});
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == CALENDARS) {
            return "Calendars";
        }
        if (match == EVENTS || match == EVENT_ID) {
            return "Events";
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    /** An .../events/# uri names one row; the app gives no selection with it. */
    private static String where(Uri uri, String selection) {
        return MATCHER.match(uri) == EVENT_ID ? "_id = ?" : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return MATCHER.match(uri) == EVENT_ID ? new String[]{String.valueOf(ContentUris.parseId(uri))} : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No required fields are checked here, unlike the device provider, which rejects an event
        // lacking dtstart, eventTimezone or calendar_id.
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, where the device provider gives a MIME type.
        return null;
    }
}
