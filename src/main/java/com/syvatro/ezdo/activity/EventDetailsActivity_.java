/*
 * A subclass of EventDetailsActivity that fills the base class's fields before its onCreate runs:
 * localized strings, an animation duration, status colors, the plan and event providers, and
 * values from the launch intent's extras. During onCreate it installs its own view-change notifier
 * so it can register itself as a listener. Each setContentView call then fires onViewChanged,
 * which looks up the layout's views, binds the collapse and expand clicks, and runs init,
 * initPager and initVideoFragment in that order. redirectUser runs the base behaviour on a
 * background executor. The nested IntentBuilder_ builds launch intents using the same extra keys,
 * starting from a Context or a support Fragment.
 */
package com.syvatro.ezdo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.devspark.robototextview.widget.RobotoTextView;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider_;
import com.syvatro.ezdo.widget.DetailsHeader;
import com.syvatro.ezdo.widget.FixedTabsBar;
import com.syvatro.ezdo.widget.LabelView;
import com.syvatro.ezdo.widget.ListDateItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventDetailsActivity_ extends EventDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_. If either side uses a different
     * string, that value no longer reaches the activity.
     */
    public final static String USER_EVENT_ID_EXTRA = "userEventId";
    public final static String FORCE_UPDATE_EXTRA = "forceUpdate";
    public final static String FRIEND_ID_EXTRA = "friendId";
    public final static String FORCE_DISMISS_EXTRA = "forceDismiss";
    public final static String EVENT_EXTRA = "event";
    /**
     * Listeners registered while this notifier is current are told about view changes when
     * notifyViewChanged is called on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current. It is restored after
        // super.onCreate, so only registrations made during init_ and the base onCreate go to this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base class already sees resources, providers and
        // extras when its own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate. View fields are therefore still null
        // throughout onCreate and are first assigned by the onViewChanged this triggers.
        setContentView(R.layout.activity_event_details);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        mTabProductsTitle = resources_.getString(R.string.tab_products);
        mTabAboutTitle = resources_.getString(R.string.tab_about);
        mTabFriendsTitle = resources_.getString(R.string.tab_social_comments);
        mCollapseAnimationDuration = resources_.getInteger(R.integer.collapse_animation_duration);
        mEventDoneColor = resources_.getColor(R.color.event_done);
        mEventInFutureColor = resources_.getColor(R.color.event_in_future);
        mDeclinedEventColor = resources_.getColor(R.color.declined_event_color);
        mMissedEventColor = resources_.getColor(R.color.missed_event_color);
        // Both providers are obtained with this activity as the context.
        mPlansProvider = DBPlansProvider_.getInstance_(this);
        mEventsProvider = DBEventsProvider_.getInstance_(this);
        // Extras are read last, after resources and providers are in place.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This activity registered itself in init_. Every content change therefore reruns
        // onViewChanged, which reassigns the view fields and repeats the three init steps.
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

    public static EventDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new EventDetailsActivity_.IntentBuilder_(context);
    }

    public static EventDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new EventDetailsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 is the back key routed to onBackPressed here, and only on its first
        // press (repeat count 0). The key event is still passed to super in every case.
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
        // A missing id yields null, and the click listeners below are attached only to views that
        // exist. A view of a different class under a cast id would fail the cast.
        mCollapseView = hasViews.findViewById(R.id.collapse);
        mTimeView = ((RobotoTextView) hasViews.findViewById(R.id.time));
        mHeader = ((DetailsHeader) hasViews.findViewById(R.id.header));
        mTitles = ((FixedTabsBar) hasViews.findViewById(R.id.titles));
        mLabelView = ((LabelView) hasViews.findViewById(R.id.label));
        mTopSeparatorView = hasViews.findViewById(R.id.top_separator);
        mVideoHolder = hasViews.findViewById(R.id.videoHolder);
        mTitleView = ((RobotoTextView) hasViews.findViewById(R.id.event_title));
        mDateView = ((ListDateItem) hasViews.findViewById(R.id.date));
        mExpandView = hasViews.findViewById(R.id.expand);
        mPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        if (mCollapseView != null) {
            mCollapseView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    EventDetailsActivity_.this.collapse();
                }

            }
            );
        }
        if (mExpandView != null) {
            mExpandView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    EventDetailsActivity_.this.expand();
                }

            }
            );
        }
        // Called only after every view field is assigned, so these steps can use the views.
        init();
        initPager();
        initVideoFragment();
    }

    private void injectExtras_() {
        // With no extras at all, every injected field keeps its current value. Each key is read
        // only when present, so a missing key leaves that field as it was.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(USER_EVENT_ID_EXTRA)) {
                userEventId = extras_.getLong(USER_EVENT_ID_EXTRA);
            }
            if (extras_.containsKey(FORCE_UPDATE_EXTRA)) {
                forceUpdate = extras_.getBoolean(FORCE_UPDATE_EXTRA);
            }
            if (extras_.containsKey(FRIEND_ID_EXTRA)) {
                friendId = extras_.getLong(FRIEND_ID_EXTRA);
            }
            if (extras_.containsKey(FORCE_DISMISS_EXTRA)) {
                forceDismiss = extras_.getBoolean(FORCE_DISMISS_EXTRA);
            }
            if (extras_.containsKey(EVENT_EXTRA)) {
                // The event arrives as a Parcelable and is cast back to Event.
                event = ((Event) extras_.getParcelable(EVENT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads extras when the intent is replaced. A key absent from the new intent leaves the
        // value taken from the previous one.
        injectExtras_();
    }

    @Override
    public void redirectUser() {
        // The base redirectUser is queued under the id alert_redirect_task with a 10000 ms delay,
        // so it runs off the main thread about 10 seconds later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("alert_redirect_task", 10000, "") {


            public void execute() {
                try {
                    EventDetailsActivity_.super.redirectUser();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so
                    // failures on the worker thread are handled the same way as crashes elsewhere.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EventDetailsActivity_.IntentBuilder_>
    {

        /**
         * Null when the builder was created from a Context. startForResult uses this to choose who
         * receives the result.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EventDetailsActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The context is the fragment's host activity, so the fragment is expected to be
            // attached when this is called.
            super(fragment.getActivity(), EventDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Built from a fragment, the result is delivered to that fragment's onActivityResult
            // rather than to the activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * Each setter stores one extra under the key injectExtras_ reads and returns the builder,
         * so calls can be chained.
         */
        public EventDetailsActivity_.IntentBuilder_ userEventId(long value) {
            return super.extra(EventDetailsActivity_.USER_EVENT_ID_EXTRA, value);
        }

        public EventDetailsActivity_.IntentBuilder_ forceUpdate(boolean value) {
            return super.extra(EventDetailsActivity_.FORCE_UPDATE_EXTRA, value);
        }

        public EventDetailsActivity_.IntentBuilder_ friendId(long value) {
            return super.extra(EventDetailsActivity_.FRIEND_ID_EXTRA, value);
        }

        public EventDetailsActivity_.IntentBuilder_ forceDismiss(boolean value) {
            return super.extra(EventDetailsActivity_.FORCE_DISMISS_EXTRA, value);
        }

        public EventDetailsActivity_.IntentBuilder_ event(Event value) {
            return super.extra(EventDetailsActivity_.EVENT_EXTRA, value);
        }

    }

}
