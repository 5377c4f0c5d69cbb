/*
 * Subclass of CommentsListActivity that reads an event id and a done flag from the launching
 * intent, and starts its view setup once a content view is set. onCreate installs this activity's
 * notifier, registers the activity on it and reads the extras in init_, then runs the base
 * onCreate and restores the previous notifier. Each setContentView overload then notifies, which
 * calls onViewChanged to run init and injectDetails with eventId and isDone already set.
 * IntentBuilder_ writes both extras under the keys that injectExtras_ reads.
 */
package com.syvatro.ezdo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentsListActivity_ extends CommentsListActivity
    implements HasViews, OnViewChangedListener
{

    public final static String EVENT_ID_EXTRA = "eventId";
    public final static String IS_DONE_EXTRA = "isDone";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // No layout of its own: the base onCreate sets activity_base, which fires onViewChanged.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration happens while this activity's notifier is the current one, which is what
        // links setContentView's notifications to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows super.setContentView so the new views exist when onViewChanged
        // runs. A second call runs init and injectDetails a second time.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CommentsListActivity_.IntentBuilder_ intent(Context context) {
        return new CommentsListActivity_.IntentBuilder_(context);
    }

    public static CommentsListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new CommentsListActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route the back key to onBackPressed.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // The swipe detector first, then the list fragment.
        init();
        injectDetails();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EVENT_ID_EXTRA)) {
                // eventId is read with getLong and isDone with getBoolean. When a key is absent,
                // its field keeps its current value.
                eventId = extras_.getLong(EVENT_ID_EXTRA);
            }
            if (extras_.containsKey(IS_DONE_EXTRA)) {
                isDone = extras_.getBoolean(IS_DONE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A replaced intent updates eventId and isDone only for the keys it carries. The views
        // already shown are not refreshed by this call.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CommentsListActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CommentsListActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CommentsListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A builder made from a fragment starts through it, so the result goes back there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public CommentsListActivity_.IntentBuilder_ eventId(long value) {
            return super.extra(CommentsListActivity_.EVENT_ID_EXTRA, value);
        }

        public CommentsListActivity_.IntentBuilder_ isDone(boolean value) {
            // The boolean goes under IS_DONE_EXTRA, the same key that injectExtras_ tests with
            // containsKey.
            return super.extra(CommentsListActivity_.IS_DONE_EXTRA, value);
        }

    }

}
