/*
 * Tests moving an event of plan one with MoveEventFragment under Robolectric. openPlan pins Joda's
 * clock to noon today before opening the plan, so the range and dates below are fixed. open brings
 * up the move dialog for a row, and picker returns the date or time picker it launched. Results
 * are checked in the events list.
 */
package com.syvatro.ezdo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.PlanDetailsActivity;
import com.syvatro.ezdo.model.Event;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syvatro.ezdo.Steps.events;
import static com.syvatro.ezdo.Steps.openPlanOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoveEventTest {

    private final AppHost host = new AppHost();
    /**
     * Read from the real clock when the instance is built; openPlan then fixes Joda's time to noon
     * of that day.
     */
    private final LocalDate today = LocalDate.now();
    private PlanDetailsActivity a;
    private ListView rows;

    @Before
    public void openPlan() {
        DateTimeUtils.setCurrentMillisFixed(at(today, 12, 0).getMillis());
        a = openPlanOne(host);
        rows = events(a);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        host.close();
    }

    @Test
    public void eventMovesToAPickedDayAndTimeBetweenItsNeighbours() {
        // Row 2 may move from now, 12:00 today, up to 07:15 six days on: 15 minutes before row 3
        // starts at 07:30 that day.
        MoveEventFragment move = open(2);
        DateTime upper = at(today.plusDays(6), 7, 15);
        assertEquals(at(today, 12, 0).toString(MoveEventFragment.getDateTimeFormatter()), view(move, R.id.from_range));
        assertEquals(upper.toString(MoveEventFragment.getDateTimeFormatter()), view(move, R.id.to_range));

        move.getView().findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) picker();
        // The date picker runs from midnight today to that upper bound.
        assertEquals(at(today, 0, 0).getMillis(), date.getDatePicker().getMinDate());
        assertEquals(upper.getMillis(), date.getDatePicker().getMaxDate());
        LocalDate day = today.plusDays(7);
        date.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        // Seven days on is past the bound, so Save stays disabled.
        assertFalse(move.getSave().isEnabled());

        move.getView().findViewById(R.id.date).performClick();
        date = (DatePickerDialog) picker();
        day = today.plusDays(4);
        date.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        move.getView().findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) picker();
        time.updateTime(9, 15);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(move.getSave().isEnabled());
        move.getSave().performClick();
        host.settle();

        assertFalse(move.isAdded());
        // Row 2 lands on day four at 09:15, and row 3 keeps its 07:30 start.
        assertEquals(at(day, 9, 15), ((Event) rows.getItemAtPosition(2)).getStartDateChecked());
        assertEquals(at(today.plusDays(6), 7, 30), ((Event) rows.getItemAtPosition(3)).getStartDateChecked());
    }

    @Test
    public void movingOnlyTheTimeOffersToMoveEveryEventAtThatTimeOfDay() {
        // Only the time of row 3 changes. All four events share that time of day, so confirming
        // moves each one to 09:15 on its own day, at day offsets -1, 0, 2 and 6 from today.
        MoveEventFragment move = open(3);
        move.getView().findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) picker();
        time.updateTime(9, 15);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        move.getSave().performClick();
        host.settle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) move.getChildFragmentManager().findFragmentByTag("confirmation")).getDialog();
        assertEquals("4 events start at this time of day. Move all of them?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(move.isAdded());
        int[] days = {-1, 0, 2, 6};
        for (int i = 0; i < days.length; i++) {
            assertEquals(at(today.plusDays(days[i]), 9, 15), ((Event) rows.getItemAtPosition(i)).getStartDateChecked());
        }
    }

    /**
     * Joins a local day and time in the default time zone.
     */
    private static DateTime at(LocalDate day, int hour, int minute) {
        return day.toDateTime(new LocalTime(hour, minute));
    }

    /**
     * Clicks the calendar button on a freshly built row view; the move dialog is then found under
     * the "move" tag.
     */
    private MoveEventFragment open(int position) {
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.calendar).performClick();
        host.settle();
        return (MoveEventFragment) a.getSupportFragmentManager().findFragmentByTag("move");
    }

    /**
     * Date and time pickers both open under the "timePicker" tag; settling first lets the dialog
     * be added.
     */
    private Dialog picker() {
        host.settle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
    }

    private static String view(MoveEventFragment move, int id) {
        return ((TextView) move.getView().findViewById(id)).getText().toString();
    }
}
