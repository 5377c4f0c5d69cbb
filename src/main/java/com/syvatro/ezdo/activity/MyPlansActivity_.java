/*
 * Subclass of MyPlansActivity that fills its strings, preferences helper and noPopups flag, then
 * wires the pager and tab bar once its own layout is set. init_ reads two tab titles from
 * resources, fetches the helper, reads extras and calls checkExplanation, all before the base
 * onCreate. After the base onCreate and the notifier restore, onCreate sets activity_my_plans.
 * That layout's notification calls onViewChanged, which finds the pager and tab bar and runs
 * injectFragment, initPager and init. startSchedulerServiceDelayed is overridden to run the base
 * method on a background thread after a delay.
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

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper_;
import com.syvatro.ezdo.widget.FixedTabsBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyPlansActivity_ extends MyPlansActivity
    implements HasViews, OnViewChangedListener
{

    public final static String NO_POPUPS_EXTRA = "noPopups";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the restore, yet onViewChanged still fires, because the overrides notify
        // onViewChangedNotifier_, an instance field. Until this line runs, including during
        // super.onCreate, mPager and mTitles are unset.
        setContentView(R.layout.activity_my_plans);
    }

    private void init_(Bundle savedInstanceState) {
        // Registered while this activity's notifier is current, so the notifications from the
        // setContentView overrides reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Titles come from string resources, so they follow the configuration in effect when the
        // activity is created.
        mTabMyTitle = resources_.getString(R.string.tab_plan_list_my);
        mTabFeaturedTitle = resources_.getString(R.string.tab_plan_list_featured);
        mPreferencesHelper = CommonPreferencesHelper_.getInstance_(this);
        injectExtras_();
        // Runs before any view exists, once beans and extras are set.
        checkExplanation();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static MyPlansActivity_.IntentBuilder_ intent(Context context) {
        return new MyPlansActivity_.IntentBuilder_(context);
    }

    public static MyPlansActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MyPlansActivity_.IntentBuilder_(fragment);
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
        // Both lookups are cast without a null check. A layout lacking pager or titles leaves the
        // field null, and a view of another type throws ClassCastException.
        mPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        mTitles = ((FixedTabsBar) hasViews.findViewById(R.id.titles));
        // In declaration order: header fragment, pager, then tracking.
        injectFragment();
        initPager();
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(NO_POPUPS_EXTRA)) {
                // An absent key keeps noPopups at its current value. checkExplanation in init_
                // already sees the value read here.
                noPopups = extras_.getBoolean(NO_POPUPS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A replaced intent updates noPopups, but checkExplanation is not run again.
        injectExtras_();
    }

    @Override
    public void startSchedulerServiceDelayed() {
        // Runs the base method off the main thread, 500 ms later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {


            public void execute() {
                try {
                    // MyPlansActivity_.super reaches the base method. Calling
                    // startSchedulerServiceDelayed() here would schedule another task instead of
                    // running the base method.
                    MyPlansActivity_.super.startSchedulerServiceDelayed();
                } catch (Throwable e) {
                    // Any error from the base method is handed to the default uncaught exception
                    // handler along with the worker thread, rather than being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyPlansActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyPlansActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyPlansActivity_.class);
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

        public MyPlansActivity_.IntentBuilder_ noPopups(boolean value) {
            // Written under NO_POPUPS_EXTRA, which injectExtras_ reads with getBoolean.
            return super.extra(MyPlansActivity_.NO_POPUPS_EXTRA, value);
        }

    }

}
