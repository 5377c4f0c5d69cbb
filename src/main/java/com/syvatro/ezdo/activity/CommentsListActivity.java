/*
 * Shows the comments fragment for one event, handing it the eventId and isDone extras. Every touch
 * goes through a swipe detector first. A left swipe closes the activity with its close animation.
 * A right swipe does nothing.
 */
package com.syvatro.ezdo.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.CommentsListFragment;
import com.syvatro.ezdo.fragment.CommentsListFragment_;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.widget.helper.SwipeGestureDetector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class CommentsListActivity extends BaseActivity implements SwipeGestureDetector.LeftRightGestureListener {
    @Extra
    protected long eventId;
    @Extra
    protected boolean isDone;

    private GestureDetector mGestureDetector;
    String class_name = "MyPlansActivity";

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe detector sees each touch before the views do; only touches it does not consume
        // reach the normal dispatch. This relies on init having created the detector.
        boolean result = mGestureDetector.onTouchEvent(ev);
        if (!result) {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @AfterViews
    protected void init() {
        Log.v("testapp", class_name + " init");
        mGestureDetector = new GestureDetector(this, new SwipeGestureDetector(this));
    }

    @AfterViews
    public void injectDetails() {
        Log.v("testapp", class_name + " injectDetails");
        CommentsListFragment fragment = CommentsListFragment_.builder().build();
        // The id and done flag are set on the fragment before the transaction commits, so they are
        // in place when it attaches.
        fragment.setEventId(getEventId());
        fragment.setDone(isDone());

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }

    public long getEventId() {
        return eventId;
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * Notified of a swipe event.
     * 
     * @return True if the event is consumed, false if the event should continue to propagate.
     */
    @Override
    public boolean onRightSwipe() {

        return false;
    };

    /**
     * Notified of a swipe event.
     * 
     * @return True if the event is consumed, false if the event should continue to propagate.
     */
    @Override
    public boolean onLeftSwipe() {

        finish();
        // Returning false lets the touch keep propagating even though the activity is already
        // finishing.
        return false;
    };

    @Override
    public void finish() {
        super.finish();
        // Overriding finish means every exit path, including the left swipe, plays the close
        // animation right after the normal finish.
        animateClose();
    }

}
