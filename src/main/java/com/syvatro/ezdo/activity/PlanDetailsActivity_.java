/*
 * Extends PlanDetailsActivity and fills its fields in two stages. Before the base onCreate, init_
 * loads three tab titles, the SocialProvider_ instance and the intent extras. After it,
 * setContentView inflates the layout, and the notifier then calls onViewChanged, which binds four
 * views and runs four setup methods of the base class. IntentBuilder_ writes the friend id and the
 * plan under the same keys that injectExtras_ reads back. setIntent reads the extras again, so the
 * fields follow the latest intent.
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
import android.widget.FrameLayout;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.provider.SocialProvider_;
import com.syvatro.ezdo.widget.FixedTabsBar;
import com.syvatro.ezdo.widget.LinearLayoutWrapper;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanDetailsActivity_ extends PlanDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by IntentBuilder_.friendId and injectExtras_; changing it on one side only would
     * silently drop the value.
     */
    public final static String FRIEND_ID_EXTRA = "friendId";
    /**
     * Key for the Plan parcelable, written by IntentBuilder_.plan and read in injectExtras_.
     */
    public final static String PLAN_EXTRA = "plan";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this activity's notifier is current, the listener registered in init_ attaches to
        // it; the previous notifier is put back once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the base onCreate, so view binding and the setup methods see every field
        // init_ filled.
        setContentView(R.layout.activity_plan_details);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        mTabEventsTitle = resources_.getString(R.string.tab_events);
        mTabSocialTitle = resources_.getString(R.string.tab_social);
        mTabProductsTitle = resources_.getString(R.string.tab_products);
        mSocialProvider = SocialProvider_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so onViewChanged rebinds and reruns
        // setup whenever the content view is replaced.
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

    /**
     * Typical use: intent(context).friendId(id).plan(plan) and then one of the builder's start
     * calls.
     */
    public static PlanDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new PlanDetailsActivity_.IntentBuilder_(context);
    }

    /**
     * Uses fragment.getActivity() as the context, so the fragment must be attached when this is
     * called.
     */
    public static PlanDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new PlanDetailsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route the back key to onBackPressed.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // A repeat count of 0 is the first press only; key repeats while Back is held
                    // do not call onBackPressed again.
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
            }
        }
        // The default key handling still runs after the manual back dispatch.
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id the layout lacks, and the field is then left null.
        mDetails = ((FrameLayout) hasViews.findViewById(R.id.details));
        mPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        mTitles = ((FixedTabsBar) hasViews.findViewById(R.id.titles));
        mLinearLayoutWrapper = ((LinearLayoutWrapper) hasViews.findViewById(R.id.touchDetector));
        // In declaration order: the gesture detector first, so no touch meets a null detector.
        init();
        checkFriends();
        initDetailsFragment();
        initPager();
    }

    private void injectExtras_() {
        // With no extras, or a missing key, the field keeps its current value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(FRIEND_ID_EXTRA)) {
                friendId = extras_.getLong(FRIEND_ID_EXTRA);
            }
            if (extras_.containsKey(PLAN_EXTRA)) {
                // The Plan comes out of the bundle as a Parcelable and is cast back.
                plan = ((Plan) extras_.getParcelable(PLAN_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Called after super.setIntent because injectExtras_ reads getIntent().
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlanDetailsActivity_.IntentBuilder_>
    {

        /**
         * Null when the builder was made from a Context, which selects the activity-based start
         * path.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlanDetailsActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PlanDetailsActivity_.class);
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

        public PlanDetailsActivity_.IntentBuilder_ friendId(long value) {
            // Returns the builder, so extras can be chained before starting.
            return super.extra(PlanDetailsActivity_.FRIEND_ID_EXTRA, value);
        }

        public PlanDetailsActivity_.IntentBuilder_ plan(Plan value) {
            return super.extra(PlanDetailsActivity_.PLAN_EXTRA, value);
        }

    }

}
