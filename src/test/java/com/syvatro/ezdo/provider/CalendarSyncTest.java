/*
 * Runs calendar sync end to end. From a plan opened by deep link, the sync button leads to
 * CalendarSyncActivity_, and picking the first calendar copies the plan's events into
 * Robolectric's calendar provider. Later moves, dismissals and server-side finishes are then
 * checked through the rows that provider holds. DBEventsProvider calls report through the shared
 * Callback, and host.settle() after each call lets the background work finish before rows() reads
 * the calendar.
 */
package com.syvatro.ezdo.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.CalendarSyncActivity_;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.model.Event;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.syvatro.ezdo.Steps.client;
import static com.syvatro.ezdo.Steps.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        host.close();
        // Unpins Joda's clock so the start-of-day time set by the test does not carry into other
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void syncCopiesThePlansEventsAndLaterChangesFollow() throws Exception {
        // ben's plan 1 started three days ago; at the start of today none of its events has expired
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(DateTimeZone.UTC).toDateTimeAtStartOfDay().getMillis());
        host.signIn("ben", "ben123");
        Activity details = host.start(link("http://content-root.example/plan/details/1"));
        details.findViewById(R.id.sync).performClick();
        Activity sync = host.settle();
        assertEquals(CalendarSyncActivity_.class, sync.getClass());
        // The calendar picker is a support DialogFragment tagged selectCalendar; its AlertDialog
        // list holds one row per calendar, and the first row reads Local.
        ListView calendars = ((AlertDialog) ((DialogFragment) ((FragmentActivity) sync).getSupportFragmentManager()
                .findFragmentByTag("selectCalendar")).getDialog()).getListView();
        assertEquals("Local", ((TextView) calendars.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // Clicking row 0 picks that calendar; the Success toast and the four rows checked next
        // result from that choice.
        calendars.performItemClick(calendars.getChildAt(0), 0, 0);
        host.settle();

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Neck and shoulders 1011", "Back and hips 1012", "Legs 1013", "Full routine 1014"), rows());
        assertTrue(DatabaseHelper.getHelper(app).getPlanDao().queryForId(1010L).isSyncedToCalendar());

        DBEventsProvider events = DBEventsProvider_.getInstance_(app);
        // A one-element array lets the anonymous callback hand the loaded event out, since a
        // captured local must be effectively final.
        final Event[] loaded = new Event[1];
        events.getEvent(1013L, new Callback() {
            @Override
            public void onLoaded(Event event) {
                loaded[0] = event;
            }
        });
        host.settle();
        Event legs = loaded[0];
        // Moving Legs five days later puts its start after Full routine, so in dtstart order it
        // becomes the last row, as checked after the pause.
        events.moveEvent(legs, legs.getStartDateChecked().plusDays(5), new Callback());
        host.settle();
        // The new row order is asserted only after this 5.5 s pause and a further settle.
        Thread.sleep(5500);
        host.settle();
        assertEquals(Arrays.asList("Neck and shoulders 1011", "Back and hips 1012", "Full routine 1014", "Legs 1013"), rows());
        // Dismissing Legs removes its row from the calendar, leaving three.
        events.dismissEvent(legs, new Callback());
        host.settle();
        assertEquals(Arrays.asList("Neck and shoulders 1011", "Back and hips 1012", "Full routine 1014"), rows());

        // an event done on another device comes with the plan's next sync, into the same rows
        client().finishEvent(1011, 1010);
        // A null callback is passed because only the calendar rows are checked; the unchanged
        // three rows show that the server-side finish of 1011 adds no duplicate.
        DBPlansProvider_.getInstance_(app).updateFromServer(null);
        host.settle();
        Thread.sleep(5500);
        host.settle();
        assertEquals(Arrays.asList("Neck and shoulders 1011", "Back and hips 1012", "Full routine 1014"), rows());
    }

    /**
     * Ignores loads and fails the test on any reported error, so a failed provider call cannot
     * pass unseen.
     */
    private static class Callback implements DBEventsProvider.EventCallback {
        @Override
        public void onLoaded(Event event) {
        }

        @Override
        public void onError(String error, Throwable e) {
            throw new AssertionError(error, e);
        }
    }

    /** The rows of the chosen calendar by start: title and the event id in the link back to the app. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Rows are filtered to calendar_id 1 and sorted by dtstart, so the lists compared above
        // are in start order; the cursor closes on leaving the try.
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title", "customAppUri"},
                "calendar_id = 1", null, "dtstart")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + Uri.parse(c.getString(1)).getLastPathSegment());
            }
        }
        return rows;
    }
}
