package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.AddCommentFragment;
import com.syvatro.ezdo.fragment.MoveEventFragment;
import com.syvatro.ezdo.fragment.PlanDetailsFragment;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.RestClient_;
import com.syvatro.ezdo.net.TokenAuthInterceptor_;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.springframework.http.client.ClientHttpRequestInterceptor;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void featuredPlanStartsThenIsRatedSharedAndSynced() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(6, 0, 0, 0).getMillis());
        PlanDetailsActivity a = openFeatured();
        PlanDetailsFragment details = details(a);
        assertTrue(AppHost.texts(a).contains("Drink more water"));
        assertTrue(shadowOf((WebView) details.getView().findViewById(R.id.descr)).getLastLoadDataWithBaseURL().data
                .contains("Most of us drink too little."));
        assertEquals(4f, ((RatingBar) details.getView().findViewById(R.id.rating)).getRating(), 0f);

        details.getView().findViewById(R.id.play_pause).performClick();
        host.settle();
        Plan plan = details.getPlan();
        assertTrue(plan.getUsersPlanId() > 0);
        ListView events = events(a);
        assertEquals(3, events.getCount());
        assertEquals(Event.State.InFuture, ((Event) events.getItemAtPosition(0)).getState());

        details.getView().findViewById(R.id.like).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RatingBar) popup.getContentView().findViewById(R.id.ratio)).setRating(2);
        popup.dismiss();
        host.settle();
        assertEquals(2, serverPlan(2).getUserRate());

        details.getView().findViewById(R.id.share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("/plan/details/2?userId=1"));

        details.getView().findViewById(R.id.sync).performClick();
        Activity sync = host.settle();
        assertEquals(CalendarSyncActivity_.class, sync.getClass());
        assertEquals(plan.getUsersPlanId(), sync.getIntent().getLongExtra("userPlanId", 0));
    }

    @Test
    public void runningPlanStopsRestartsFromAChosenDayAndIsDeleted() {
        PlanDetailsActivity a = openMyPlan(host);
        PlanDetailsFragment details = details(a);

        details.getView().findViewById(R.id.play_pause).performClick();
        MyPlansTest.confirm(host, details);
        assertTrue(details.getPlan().isStopped());

        details.getView().findViewById(R.id.play_pause).performClick();
        host.settle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) details.getChildFragmentManager()
                .findFragmentByTag("confirm")).getDialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(details.getPlan().isStopped());
        Event first = (Event) events(a).getItemAtPosition(0);
        assertEquals(tomorrow, first.getStartDateChecked().toLocalDate());

        details.getView().findViewById(R.id.trash).performClick();
        MyPlansTest.confirm(host, details);
        Activity up = host.top();
        assertEquals(MyPlansActivity_.class, up.getClass());
        assertEquals(1, host.activities().size());
        ListView rows = (ListView) ((MyPlansActivity) up).getMyPlanListFragment().getView().findViewById(R.id.list);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void eventRowsShowStateAndCommentsAndTakeTheirActions() {
        PlanDetailsActivity a = openMyPlan(host);
        ListView rows = events(a);
        assertEquals(4, rows.getCount());
        View done = row(rows, 0);
        assertEquals("Done", ((TextView) done.findViewById(R.id.label)).getText().toString());
        assertEquals("2", ((TextView) done.findViewById(R.id.comments)).getText().toString());
        done.findViewById(R.id.comments).performClick();
        Activity comments = host.settle();
        assertEquals(CommentsListActivity_.class, comments.getClass());
        assertEquals(101, comments.getIntent().getLongExtra("eventId", 0));
        host.back();

        row(rows, 2).findViewById(R.id.menu).performClick();
        menu(R.id.done);
        assertTrue(event(rows, 2).isFinished());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("comment") instanceof AddCommentFragment);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("comment")).dismiss();
        row(rows, 2).findViewById(R.id.menu).performClick();
        menu(R.id.undone);
        assertFalse(event(rows, 2).isFinished());

        row(rows, 3).findViewById(R.id.dismiss).performClick();
        host.settle();
        assertEquals("Dismissed", ((TextView) row(rows, 3).findViewById(R.id.label)).getText().toString());
        row(rows, 3).findViewById(R.id.menu).performClick();
        menu(R.id.undismiss);
        assertFalse(event(rows, 3).isDismissed());

        row(rows, 3).findViewById(R.id.calendar).performClick();
        host.settle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("move") instanceof MoveEventFragment);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("move")).dismiss();

        row(rows, 3).findViewById(R.id.share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("/plan/details/1?eventId=104&userId=1"));

        rows.performItemClick(row(rows, 3), 3, 0);
        EventDetailsActivity details = (EventDetailsActivity) host.settle();
        assertEquals(event(rows, 3).getUsersEventId(), details.getEvent().getUsersEventId());
    }

    private View row(ListView rows, int position) {
        host.settle();
        return rows.getAdapter().getView(position, null, rows);
    }

    private static Event event(ListView rows, int position) {
        return (Event) rows.getItemAtPosition(position);
    }

    private void menu(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(item).isVisible());
        menu.getMenu().performIdentifierAction(item, 0);
        host.settle();
    }

    public static PlanDetailsActivity openMyPlan(AppHost host) {
        host.signIn("demo", "demo123");
        MyPlansActivity my = (MyPlansActivity) host.launch();
        ListView rows = (ListView) my.getMyPlanListFragment().getView().findViewById(R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(AddFriendActivity_.class, host.settle().getClass());
        return (PlanDetailsActivity) host.back();
    }

    static Plan serverPlan(long planId) {
        RestClient_ client = new RestClient_(RuntimeEnvironment.getApplication());
        client.getRestTemplate().setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(
                TokenAuthInterceptor_.getInstance_(RuntimeEnvironment.getApplication())));
        return client.downloadPlan(planId).getBody();
    }

    private PlanDetailsActivity openFeatured() {
        host.signIn("demo", "demo123");
        MyPlansActivity my = (MyPlansActivity) host.launch();
        my.getPager().setCurrentItem(1);
        host.settle();
        ListView rows = (ListView) my.getFuturedPlanListFragment().getView().findViewById(R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return (PlanDetailsActivity) host.settle();
    }

    static PlanDetailsFragment details(FragmentActivity a) {
        return (PlanDetailsFragment) a.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    public static ListView events(PlanDetailsActivity a) {
        return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                .getView().findViewById(R.id.list);
    }
}
