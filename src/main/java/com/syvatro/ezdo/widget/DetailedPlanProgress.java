/*
 * Draws a plan's events as a row of coloured segments, with a marker under the highest-index event
 * whose start is before now. setUserPlanId clears the bar and asks DBEventsProvider for the plan's
 * events with this view as the callback; onLoaded keeps the list only when its first event belongs
 * to the current plan id, so results for an earlier id are dropped. drawEvents rebuilds one
 * segment per event and sets pos, and drawHerePoint turns pos into the marker's left margin,
 * waiting for a layout pass if the bar has no width yet.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup(R.layout.widget_detailed_plan_progress)
public class DetailedPlanProgress extends LinearLayout implements DBEventsProvider.EventsCallback {

    private static final String TAG = DetailedPlanProgress.class.getName();

    /**
     * 0 means no plan; loadEvents then skips the query.
     */
    private long mUserPlanId;

    private List<Event> mEvents;

    @Bean
    protected DBEventsProvider mEventsProvider;

    @SystemService
    protected LayoutInflater mLayoutInflater;

    @ViewById(R.id.content)
    protected LinearLayout mBar;

    @ViewById(R.id.herepoint)
    protected View mHerePoint;

    /**
     * Segment index the marker points at, or -1 when no event has started; reset by loadEvents and
     * at the start of each drawEvents.
     */
    private int pos = -1;

    public DetailedPlanProgress(Context context) {
        super(context);
    }

    public DetailedPlanProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoaded(List<Event> events) {
        if (events != null) {
            // An empty result only clears the bar; mEvents keeps its earlier list, and a null
            // result is ignored.
            if (events.isEmpty()) {
                clearBar();
            } else {
                Event event = events.get(0);
                // Only the first event's plan id is checked; on a mismatch the bar stays as
                // loadEvents left it.
                if (event.getUsersPlanId() == getUserPlanId()) {
                    setEvents(events);
                    drawEvents();
                }
            }
        }
    }

    /**
     * Redraws from the held list without querying the provider again.
     */
    public void notifyDatasetChanged() {
        drawEvents();
    }

    private void drawEvents() {
        List<Event> events = getEvents();
        clearBar();
        if (events != null) {
            LinearLayout bar = getBar();
            int total = events.size();
            // The weight sum equals the event count, so the bar is divided into total shares.
            bar.setWeightSum(total);
            DateTime now = DateTime.now();
            pos = -1;
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                final Event.State state = event.getState();
                // attachToRoot is false, so the view gets LinearLayout params from bar and is
                // added explicitly below.
                View view = getLayoutInflater().inflate(R.layout.progress_part_view, bar, false);
                if (view != null) {
                    bar.addView(view);
                    // Dismissed, Declined and Missed show red, Done green, and every other state
                    // the rest colour.
                    if (state == Event.State.Dismissed ||
                            state == Event.State.Declined ||
                            state == Event.State.Missed) {
                        view.setBackgroundResource(R.color.progress_part_red);
                    } else if (state == Event.State.Done) {
                        view.setBackgroundResource(R.color.progress_part_green);
                    } else {
                        view.setBackgroundResource(R.color.progress_part_rest);
                    }
                }
                DateTime startDate = event.getStartDateChecked();
                // Events without a start date never move pos. Example: starts past, past, future
                // give pos 1.
                if (startDate != null && startDate.isBefore(now)) {
                    pos = i;
                }
                // Runs once per event inside the loop, recomputing the marker with pos as it
                // stands after each segment.
                drawHerePoint();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void drawHerePoint() {
        final LinearLayout bar = getBar();
        List<Event> events = getEvents();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getHerePoint().getLayoutParams();
        // With pos -1 the margin resets to 0, but no layout is requested here, so the change shows
        // on the next layout.
        if (pos > -1) {
            if (events != null) {
                // Before the first layout the bar measures 0, so the computation is deferred to
                // the next global layout.
                int w = bar.getMeasuredWidth();
                if (w <= 0) {
                    bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so this one-shot listener does not run again on later
                            // layouts.
                            bar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            drawHerePoint();
                        }
                    });
                } else {
                    int total = events.size();
                    if (total > 0) {
                        // Example: a 404 px bar with 4 events gives w 400 and segmentWidth 100. With
                        // pos 1 and a 20 px marker, margin is 2*100-10 = 190.
                        w -= 4; //отступы с боков
                        // Integer division drops the remainder: a 403 px bar with 4 events gives w
                        // 399 and segmentWidth 99.
                        int segmentWidth = w / total;
                        // Centres the marker on the right edge of segment pos.
                        int margin = (pos + 1) * segmentWidth - getHerePoint().getWidth() / 2;
                        if (lp != null) {
                            lp.leftMargin = margin;
                        }
                    } else {
                        if (lp != null) {
                            lp.leftMargin = 0;
                        }
                    }
                    // This may run after layout, from the global layout callback, so the new
                    // margin needs a layout of its own.
                    getHerePoint().requestLayout();
                }
            }
        } else if (lp != null) {
            lp.leftMargin = 0;
        }
    }

    @Override
    public void onError(String event, Throwable cause) {
        // A load error empties the bar and logs only the event string, not the cause.
        clearBar();
        Log.i(TAG, event);
    }

    @AfterInject
    protected void init() {
        // In the layout editor preview, the blue background and the one placeholder event from
        // getEvents make the view visible.
        if (isInEditMode()) {
            setBackgroundColor(Color.BLUE);
        }
    }

    public List<Event> getEvents() {
        // In edit mode each call replaces mEvents with a one-event list, so the preview draws a
        // single segment.
        if (isInEditMode()) {
            mEvents = new ArrayList<Event>();
            mEvents.add(new Event());
        }
        return mEvents;
    }

    public void setEvents(List<Event> events) {
        mEvents = events;
    }

    public long getUserPlanId() {
        return mUserPlanId;
    }

    /**
     * Setting the id starts a reload at once; when the id is nonzero the provider must already be
     * injected, since loadEvents calls it.
     */
    public void setUserPlanId(long userPlanId) {
        mUserPlanId = userPlanId;
        loadEvents();
    }

    private void loadEvents() {
        pos = -1;
        clearBar();
        long id = getUserPlanId();
        if (id != 0) {
            getEventsProvider().getEventsForPlan(id, 0, false, this);
        }
    }

    private void clearBar() {
        LinearLayout b = getBar();
        // Does nothing before the views are injected, since loadEvents can run that early.
        if (b != null) {
            b.removeAllViews();
        }
    }

    private DBEventsProvider getEventsProvider() {
        return mEventsProvider;
    }

    public LinearLayout getBar() {
        return mBar;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public View getHerePoint() {
        return mHerePoint;
    }

}
