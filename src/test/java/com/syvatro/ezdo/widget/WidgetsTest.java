/*
 * Builds each view through its generated X_.build factory or adapter with the application context,
 * binds fixed model data, and reads back the texts, colours, child counts and positions it shows.
 * The progress-bar test that needs layout attaches its view to a real Robolectric activity and
 * idles the main looper so measuring and positioning happen; the other tests check state right
 * after binding. The text and color helpers cast a found view to TextView and a background to
 * ColorDrawable, so a view of another type fails with a ClassCastException.
 */
package com.syvatro.ezdo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.CommentsAdapter_;
import com.syvatro.ezdo.model.BaseUser;
import com.syvatro.ezdo.model.Comment;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.model.SocialPlanItem;
import com.syvatro.ezdo.model.SocialProgressItem;
import com.syvatro.ezdo.model.SocialProgressItem.EventState;

import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each list row and widget, built as the app builds it (X_.build or from its layout), shows the
 * data it is bound to.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void planRowShowsPlan() {
        Plan plan = new Plan();
        plan.setTitle("Morning run");
        plan.setShortDescr("Run every day");
        plan.setEventsCount(3);
        plan.setDuration(1);
        plan.setDownloaded(12);
        PlanItem row = PlanItem_.build(ctx);
        row.bind(plan);

        assertEquals("Morning run", text(row, R.id.title));
        // The counter joins the events count and the duration in weeks, upper-cased: 3 events and
        // a duration of 1 read "3 EVENTS, 1 WEEK".
        assertEquals("3 EVENTS, 1 WEEK", text(row, R.id.events_counter));
        assertEquals("12", text(row, R.id.downloads_counter));
        // With no progress set on the plan, the button reads Start and the progress view is GONE.
        assertEquals("Start", text(row, R.id.play_pause));
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void dateCellShowsDate() {
        ListDateItem cell = ListDateItem_.build(ctx);
        // The month and weekday abbreviations come out upper-case, while the day of month is a
        // plain number.
        cell.setDate(new DateTime(2024, 3, 5, 10, 0));

        assertEquals("MAR", text(cell, R.id.month));
        assertEquals("5", text(cell, R.id.dayOfMonth));
        assertEquals("TUE", text(cell, R.id.day));
    }

    @Test
    public void labelShowsItsStyle() {
        LabelView label = LabelView_.build(ctx);
        // A background is in place right after build, before any style is set; Red then switches
        // the text to label_foreground_red.
        assertNotNull(label.getBackground());
        label.setStyle(LabelView.Style.Red);

        assertEquals(ctx.getResources().getColor(R.color.label_foreground_red), label.getCurrentTextColor());
    }

    @Test
    public void planProgressShowsOneColouredPartPerEvent() {
        Event done = new Event();
        done.setUsersPlanId(1);
        done.setFinished(true);
        Event dismissed = new Event();
        dismissed.setUsersPlanId(1);
        dismissed.setDismissed(true);
        DetailedPlanProgress progress = DetailedPlanProgress_.build(ctx);
        // Parts follow list order: the finished event is green, the dismissed one is red, and the
        // untouched new Event takes the rest colour.
        progress.setEvents(Arrays.asList(done, dismissed, new Event()));
        progress.notifyDatasetChanged();

        LinearLayout bar = progress.getBar();
        assertEquals(3, bar.getChildCount());
        assertEquals(ctx.getResources().getColor(R.color.progress_part_green), color(bar.getChildAt(0)));
        assertEquals(ctx.getResources().getColor(R.color.progress_part_red), color(bar.getChildAt(1)));
        assertEquals(ctx.getResources().getColor(R.color.progress_part_rest), color(bar.getChildAt(2)));
    }

    @Test
    public void planProgressMarksTheLastStartedEventOnceLaidOut() {
        // A real activity is used because the here point's position is known only after a layout
        // pass, which idling the main looper runs.
        Activity activity = Robolectric.setupActivity(Activity.class);
        DetailedPlanProgress progress = DetailedPlanProgress_.build(activity);
        Event started = new Event();
        started.setStartDate(DateTime.now().minusDays(1));
        progress.setEvents(Arrays.asList(started, new Event()));
        progress.notifyDatasetChanged();
        activity.setContentView(progress);
        shadowOf(Looper.getMainLooper()).idle();

        View here = progress.getHerePoint();
        assertTrue(here.getLeft() > 0);
        // The point's left edge equals its left margin, so the view places it by margin, and an
        // event started yesterday puts that margin past 0.
        assertEquals(((ViewGroup.MarginLayoutParams) here.getLayoutParams()).leftMargin, here.getLeft());
    }

    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void commentRowShowsCommentAndExpands() {
        StringBuilder longText = new StringBuilder();
        // Fifteen ten-character blocks give 150 characters of text.
        for (int i = 0; i < 15; i++) {
            longText.append("0123456789");
        }
        // Gson fills the Comment from the UserName and Text JSON keys.
        Comment comment = new Gson().fromJson(
                "{\"UserName\":\"Ann\",\"Text\":\"" + longText + "\"}", Comment.class);
        CommentsAdapter_ adapter = CommentsAdapter_.getInstance_(ctx);
        adapter.setData(Collections.singletonList(comment));
        View row = adapter.getView(0, null, null);

        assertEquals("Ann", text(row, R.id.username));
        // Collapsed, the text is cut to 102 of the 150 characters and the label reads Read more;
        // clicking shows all 150 characters and flips the label to Show less.
        assertEquals(102, text(row, R.id.text).length());
        assertEquals("Read more", text(row, R.id.read_more));
        row.findViewById(R.id.read_more).performClick();
        assertEquals(150, text(row, R.id.text).length());
        assertEquals("Show less", text(row, R.id.read_more));
    }

    @Test
    public void socialPlanRowShowsFriendProgress() {
        SocialProgressItem progress = new SocialProgressItem();
        // One state per event gives the bar three parts, matching the total of 3 in the counters
        // line.
        progress.setEventStates(new EventState[] {EventState.Finished, EventState.Dissmised, EventState.NotStarted});
        progress.setTotalEventsCount(3);
        progress.setDoneEventsCount(1);
        progress.setDismissedEventsCount(1);
        SocialPlanItem item = new SocialPlanItem(progress);
        BaseUser user = new BaseUser();
        user.setName("Bob");
        item.setUser(user);
        SocialPlanItemView row = SocialPlanItemView_.build(ctx);
        row.bind(item);

        assertEquals("Bob", text(row, R.id.name));
        assertEquals("Events: 3 total, 1 done, 1 dismissed", text(row, R.id.counters));
        assertEquals(3, row.getProgress().getBar().getChildCount());
    }

    @Test
    public void tabsBarShowsPagesAndFollowsClicks() {
        // A one-element array lets the test change the page count the anonymous adapter reports
        // after the pager is attached.
        int[] pages = {0};
        ViewPager pager = new ViewPager(ctx);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages[0];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "About" : "Friends";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // No page views are created; returning the position and never matching a view is
                // enough for the titles, the count and the current item.
                return position;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        FixedTabsBar bar = FixedTabsBar_.build(ctx);
        bar.setViewPager(pager);
        // With zero pages the bar builds no tabs; after the count becomes 2 and the adapter is
        // notified, setViewPager is called again to rebuild them.
        assertEquals(0, bar.getTabs().size());
        pages[0] = 2;
        pager.getAdapter().notifyDataSetChanged();
        bar.setViewPager(pager);

        TabItem first = (TabItem) bar.getTabs().get(0);
        TabItem second = (TabItem) bar.getTabs().get(1);
        assertEquals("Friends", text(second, R.id.title));
        // The first tab starts checked, and its title view is marked selected too.
        assertTrue(first.isChecked() && first.findViewById(R.id.title).isSelected());

        // A click on the second tab moves the pager to page 1 and moves the check with it;
        // setTab(1) then leaves that choice in place.
        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(second.isChecked() && !first.isChecked());
        bar.setTab(1);
        assertTrue(second.isChecked());
    }
}
