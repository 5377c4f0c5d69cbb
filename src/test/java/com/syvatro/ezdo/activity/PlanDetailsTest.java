/*
 * Tests the plan details screen under Robolectric: starting a featured plan, stopping and
 * restarting a running one, and the actions on each event row. openPlanOne and featuredPlans bring
 * up the screen, and the details and events helpers reach its fragments and list. Row reads a
 * freshly built row view after settling, and menu performs an item of the latest popup. Server
 * failures are forced through host.server.fail and lifted again with null. Results are checked in
 * the UI, in stored events and on the server.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.db.FeaturedDatabaseHelper;
import com.syvatro.ezdo.fragment.AddCommentFragment;
import com.syvatro.ezdo.fragment.EventsListFragment;
import com.syvatro.ezdo.fragment.PlanDetailsFragment;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static com.syvatro.ezdo.Steps.client;
import static com.syvatro.ezdo.Steps.confirm;
import static com.syvatro.ezdo.Steps.events;
import static com.syvatro.ezdo.Steps.featuredPlans;
import static com.syvatro.ezdo.Steps.fragment;
import static com.syvatro.ezdo.Steps.list;
import static com.syvatro.ezdo.Steps.openPlanOne;
import static com.syvatro.ezdo.Steps.rate;
import static com.syvatro.ezdo.Steps.sharedText;
import static com.syvatro.ezdo.Steps.storedEvents;
import static com.syvatro.ezdo.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanDetailsTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        host.close();
    }

    @Test
    public void featuredPlanStartsWithItsUserEventsThenIsRatedAndShared() throws Exception {
        // At 06:00 all of the new plan's events are still ahead, so the first row is InFuture.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(6, 0, 0, 0).getMillis());
        PlanDetailsActivity a = (PlanDetailsActivity) tap(host, featuredPlans(host), 0);
        PlanDetailsFragment details = details(a);
        // The description is checked in the HTML last loaded into the WebView.
        assertTrue(shadowOf((WebView) details.getView().findViewById(R.id.descr)).getLastLoadDataWithBaseURL().data
                .contains("Most of us drink too little."));
        assertEquals(4f, ((RatingBar) details.getView().findViewById(R.id.rating)).getRating(), 0f);

        // Starting the featured plan gives it a users plan id above zero and a start date of
        // today, read in UTC.
        details.getView().findViewById(R.id.play_pause).performClick();
        host.settle();
        Plan plan = details.getPlan();
        assertTrue(plan.getUsersPlanId() > 0);
        LocalDate today = new LocalDate();
        assertEquals(today, plan.getStartDate().withZone(DateTimeZone.UTC).toLocalDate());
        List<LocalDateTime> starts = new ArrayList<>();
        // Stored events under the new id start at 08:00 and 13:00 today and at 16:00 tomorrow, in
        // that order.
        for (Event event : storedEvents(plan.getUsersPlanId())) {
            starts.add(event.getStartDateChecked().toLocalDateTime());
        }
        assertEquals(List.of(today.toLocalDateTime(new LocalTime(8, 0)), today.toLocalDateTime(new LocalTime(13, 0)),
                today.plusDays(1).toLocalDateTime(new LocalTime(16, 0))), starts);
        // Once started, plan 2 is no longer in the featured database.
        assertNull(FeaturedDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getPlanDao().queryForId(2L));
        ListView events = events(a);
        assertEquals(3, events.getCount());
        assertEquals(Event.State.InFuture, ((Event) events.getItemAtPosition(0)).getState());

        details.getView().findViewById(R.id.like).performClick();
        rate(host, 2);
        // The rating is read back from the server for plan 2.
        assertEquals(2, client().downloadPlan(2).getBody().getUserRate());

        details.getView().findViewById(R.id.share).performClick();
        assertTrue(sharedText().contains("/plan/details/2?userId=1"));
    }

    @Test
    public void runningPlanStopsRestartsFromAChosenDayAndIsDeleted() {
        PlanDetailsActivity a = openPlanOne(host);
        PlanDetailsFragment details = details(a);

        // While the Stop call fails on the server, the confirmed stop leaves the plan running;
        // fail(null) lets calls succeed again.
        host.server.fail("/api/plan/Stop");
        details.getView().findViewById(R.id.play_pause).performClick();
        confirm(host, details);
        assertFalse(details.getPlan().isStopped());
        host.server.fail(null);
        details.getView().findViewById(R.id.play_pause).performClick();
        confirm(host, details);
        assertTrue(details.getPlan().isStopped());

        // Pressing play on a stopped plan opens a date picker under the "confirm" tag to choose
        // the restart day.
        details.getView().findViewById(R.id.play_pause).performClick();
        host.settle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) details.getChildFragmentManager()
                .findFragmentByTag("confirm")).getDialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // DatePickerDialog counts months from zero and Joda from one, hence the minus one.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(details.getPlan().isStopped());
        Event first = (Event) events(a).getItemAtPosition(0);
        // Restarting from tomorrow puts the first event on tomorrow.
        assertEquals(tomorrow, first.getStartDateChecked().toLocalDate());

        details.getView().findViewById(R.id.trash).performClick();
        confirm(host, details);
        // Deleting the plan leaves My plans as the only activity, with an empty list.
        Activity up = host.top();
        assertEquals(MyPlansActivity_.class, up.getClass());
        assertEquals(1, host.activities().size());
        assertEquals(0, list(((MyPlansActivity) up).getMyPlanListFragment()).getCount());
    }

    @Test
    public void eventRowsShowStateAndCommentsAndTakeTheirActions() {
        PlanDetailsActivity a = openPlanOne(host);
        ListView rows = events(a);
        // Row 0 is done and has two comments; its comments view opens the comments list for event
        // 101.
        assertEquals(4, rows.getCount());
        View done = row(rows, 0);
        assertEquals("Done", ((TextView) done.findViewById(R.id.label)).getText().toString());
        assertEquals("2", ((TextView) done.findViewById(R.id.comments)).getText().toString());
        done.findViewById(R.id.comments).performClick();
        Activity comments = host.settle();
        assertEquals(CommentsListActivity_.class, comments.getClass());
        assertEquals(101, comments.getIntent().getLongExtra("eventId", 0));
        host.back();

        // Marking row 2 done from its menu also opens the comment dialog, which is dismissed
        // before the undone item clears it again.
        row(rows, 2).findViewById(R.id.menu).performClick();
        menu(R.id.done);
        assertTrue(event(rows, 2).isFinished());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("comment") instanceof AddCommentFragment);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("comment")).dismiss();
        row(rows, 2).findViewById(R.id.menu).performClick();
        menu(R.id.undone);
        assertFalse(event(rows, 2).isFinished());

        View future = row(rows, 3);
        // A future row hides its state label and shows a dismiss button. After dismissing, the
        // label reads Dismissed and the menu offers undismiss.
        assertEquals(View.GONE, future.findViewById(R.id.label).getVisibility());
        assertEquals(View.VISIBLE, future.findViewById(R.id.dismiss).getVisibility());
        future.findViewById(R.id.dismiss).performClick();
        host.settle();
        assertEquals("Dismissed", ((TextView) row(rows, 3).findViewById(R.id.label)).getText().toString());
        row(rows, 3).findViewById(R.id.menu).performClick();
        menu(R.id.undismiss);
        assertFalse(event(rows, 3).isDismissed());

        row(rows, 3).findViewById(R.id.share).performClick();
        // Row 3 is event 104.
        assertTrue(sharedText().contains("/plan/details/1?eventId=104&userId=1"));

        EventDetailsActivity details = (EventDetailsActivity) tap(host, rows, 3);
        // Tapping the row opens the details of that same users event.
        assertEquals(event(rows, 3).getUsersEventId(), details.getEvent().getUsersEventId());

        // back on the plan, whose comment counts can't be had: a later return loads again
        host.server.fail("/api/plan/GetEventsCommentsCount");
        assertEquals(a, host.back());
        // Not busy means the failed count request did not leave the list stuck in a load.
        assertFalse(fragment(a, EventsListFragment.class).isBusy());
    }

    @Test
    public void eventsWithoutAStartOrderFirst() {
        // Events with no start date compare equal to each other and before any dated event, in
        // both directions.
        Event none = new Event();
        Event later = new Event();
        later.setStartDate(new DateTime(2030, 1, 1, 8, 0));
        assertEquals(0, none.compareTo(new Event()));
        assertTrue(none.compareTo(later) < 0 && later.compareTo(none) > 0);
    }

    /**
     * Settles first, then asks the adapter for a new view with nothing to recycle, so the result
     * reflects the current data and not a child drawn before the last change.
     */
    private View row(ListView rows, int position) {
        host.settle();
        return rows.getAdapter().getView(position, null, rows);
    }

    private static Event event(ListView rows, int position) {
        return (Event) rows.getItemAtPosition(position);
    }

    /**
     * Acts on the popup opened last. The item must be visible there before it is performed, and
     * the app is settled after.
     */
    private void menu(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(item).isVisible());
        menu.getMenu().performIdentifierAction(item, 0);
        host.settle();
    }

    /**
     * The plan details fragment sits in the activity's R.id.details container.
     */
    private static PlanDetailsFragment details(FragmentActivity a) {
        return (PlanDetailsFragment) a.getSupportFragmentManager().findFragmentById(R.id.details);
    }
}
