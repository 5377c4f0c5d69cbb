/*
 * Shows the user's plans as two swipeable tabs, own plans first and featured plans second, with a
 * header fragment placed above them. Injection and the @AfterInject and @AfterViews hooks come
 * from AndroidAnnotations. After injection it opens an explanation screen if a preference flag is
 * not set. After the views are bound it builds the pager, places the header, sends an open event
 * and, unless the noPopups extra is set, starts the scheduler service after a delay. Both list
 * fragments are created on first use and cached, so the pager, the lifecycle hooks and the public
 * refresh methods all reach the same instances.
 */
package com.syvatro.ezdo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.FeaturedPlanListFragment;
import com.syvatro.ezdo.fragment.FeaturedPlanListFragment_;
import com.syvatro.ezdo.fragment.MyPlanListFragment;
import com.syvatro.ezdo.fragment.MyPlanListFragment_;
import com.syvatro.ezdo.fragment.MyPlansTopPart_;
import com.syvatro.ezdo.notifysystem.SchedulerService_;
import com.syvatro.ezdo.util.Constants;
import com.syvatro.ezdo.util.TabsPagerAdapter;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper;
import com.syvatro.ezdo.widget.FixedTabsBar;

import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_my_plans)
public class MyPlansActivity extends BaseActivity {

	String class_name = "MyPlansActivity";

	@ViewById (R.id.pager)
	protected ViewPager mPager;

	@ViewById (R.id.titles)
	protected FixedTabsBar mTitles;

	@Bean
	protected CommonPreferencesHelper mPreferencesHelper;

	@StringRes (R.string.tab_plan_list_my)
	protected String mTabMyTitle;

	@StringRes (R.string.tab_plan_list_featured)
	protected String mTabFeaturedTitle;

	/**
	 * Launch extra; when true, injectFragment skips starting the scheduler service.
	 */
	@Extra
    protected boolean noPopups;

	/**
	 * Read these through the lazy getters below, not directly, so an instance exists before use.
	 */
	private MyPlanListFragment mMyPlanListFragment;
	private FeaturedPlanListFragment mFuturedPlanListFragment;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the own-plans list restart only between resume and pause; onPause clears the flag
        // again. The getter creates the fragment if this runs before the pager has asked for it.
        getMyPlanListFragment().setCanPerformRestart(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMyPlanListFragment().setCanPerformRestart(false);
    }

    @Override
	protected void inflateBaseLayout() {
	}

	/**
	 * Runs after beans are injected and before views are bound, so the preferences helper is
	 * already set here. This method only reads explanationShowed; while it is false, every
	 * creation launches the explanation screen.
	 */
	@AfterInject
	protected void checkExplanation() {
		Log.v("testapp", class_name + " checkExplanation");
		boolean explanationShowed = getPreferencesHelper().getCommonPreferences().explanationShowed().get();

		if (!explanationShowed) {
			showExplanation();
		}
	}

	public void showExplanation() {
		Log.v("testapp", class_name + " showExplanation");
		ExplanationActivity_.intent(this).start();
	}

	public CommonPreferencesHelper getPreferencesHelper() {
		return mPreferencesHelper;
	}

//@formatter:off
    @AfterViews public void injectFragment() {
        Log.d("testapp", class_name + " injectFragment");

        // Replaces whatever is in the header container with a fresh top-part fragment. Commit is
        // asynchronous, so the fragment attaches on a later main-thread pass.
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.header, MyPlansTopPart_.builder().build());
        tr.commit();

        // The noPopups extra suppresses the delayed service start.
        if (!noPopups) {
            startSchedulerServiceDelayed();
        }
    }
//@formatter:on

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

//@formatter:off
    @AfterViews protected void initPager() {
        Log.d("testapp", class_name + " initPager");
        //@formatter:on
        @SuppressWarnings("unchecked")
        Pair<String, Fragment>[] tabs = new Pair[] {new Pair<String, Fragment>(getTabMyTitle(), getMyPlanListFragment()),
                new Pair<String, Fragment>(getTabFeaturedTitle(), getFuturedPlanListFragment()), };

        // The order of the tabs array fixes page indices: 0 is own plans and 1 is featured, which
        // onPageSelected below relies on.
        getPager().setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), tabs));
        getTitles().setShowSeparator(true);
        getTitles().setViewPager(getPager());
        getTitles().addPageChangeListner(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pageNumber) {
                Log.d("testapp", class_name + " onPageSelected");
                // Selecting page 1 refreshes the featured list each time and sends the
                // featured-tab event. Returning to page 0 sends the open-my-plans event with
                // previousPage 2, which tells it apart from the 3 that init sends on first
                // display.
                if (pageNumber == 1) {
                    getFuturedPlanListFragment().performRefresh();
                    TrackingEvents.sendEvent(MyPlansActivity.this, TrackingEvents.EventType.OPEN_FEATURED_TAB);
                } else if (pageNumber == 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("previousPage", "2");
                    TrackingEvents.sendEvent(MyPlansActivity.this, TrackingEvents.EventType.OPEN_MY_PLANS, params);

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("testapp", class_name + " onPageScrolled");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("testapp", class_name + " onPageScrollStateChanged");

            }
        });
    }

    /**
     * Sends the open-my-plans event once per view binding, tagged previousPage 3.
     */
    @AfterViews protected void init() {
        Log.d("testapp", class_name + " init");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("previousPage", "3");
        TrackingEvents.sendEvent(MyPlansActivity.this, TrackingEvents.EventType.OPEN_MY_PLANS, params);
    }
    //@formatter:on

    public void performMyPlansUpdate() {
        getMyPlanListFragment().performRefresh();
    }

    public void performFuturedPlansUpdate() {
        Log.v("testapp", class_name + " performFuturedPlansUpdate");
        getFuturedPlanListFragment().performRefresh();
    }

	/**
	 * Runs on a background thread after Constants.START_SERVICE_DELAY milliseconds, so starting
	 * the service does not hold up the view setup that calls it.
	 */
	@Background (delay = Constants.START_SERVICE_DELAY)
	protected void startSchedulerServiceDelayed() {
		Log.v("testapp", class_name + " startSchedulerServiceDelayed");
		SchedulerService_.intent(this).start();
	}

	/**
	 * Creates the fragment on first call and then returns the same instance, so onResume, onPause,
	 * the pager and performMyPlansUpdate all act on one object.
	 */
	public MyPlanListFragment getMyPlanListFragment() {
		Log.v("testapp", class_name + " getMyPlanListFragment");
		if (mMyPlanListFragment == null) {
			mMyPlanListFragment = MyPlanListFragment_.builder().build();
		}
		return mMyPlanListFragment;
	}

	public FeaturedPlanListFragment getFuturedPlanListFragment() {
		Log.v("testapp", class_name + " getFuturedPlanustFragment");
		if (mFuturedPlanListFragment == null) {
			mFuturedPlanListFragment = FeaturedPlanListFragment_.builder().build();
		}
		return mFuturedPlanListFragment;
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	public ViewPager getPager() {
		return mPager;
	}

	public FixedTabsBar getTitles() {
		return mTitles;
	}

	public String getTabMyTitle() {
		return mTabMyTitle;
	}

	public String getTabFeaturedTitle() {
		return mTabFeaturedTitle;
	}
}
