/*
 * Shows one plan, passed in as an intent extra, with a details fragment in an upper container and
 * a tab pager below. The pager always has an events tab, plus a social tab when the plan's
 * users-plan id is non-zero. Every touch passes first through a gesture detector that reports
 * swipes back to this activity, and a left swipe on the first tab calls moveUp. After the views
 * are bound it sends an open-plan event and, for plans with a users-plan id, shows a
 * friend-request dialog either for the friendId extra or for the first outgoing request the server
 * returns. mState records how the details container is sized, so the expand methods change layout
 * only when the state changes.
 */
package com.syvatro.ezdo.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.EventsListFragment;
import com.syvatro.ezdo.fragment.EventsListFragment_;
import com.syvatro.ezdo.fragment.PlanDetailsFragment;
import com.syvatro.ezdo.fragment.PlanDetailsFragment_;
import com.syvatro.ezdo.fragment.ProductsPlanFragment;
import com.syvatro.ezdo.fragment.ProductsPlanFragment_;
import com.syvatro.ezdo.fragment.SendFriendRequestFragment;
import com.syvatro.ezdo.fragment.SendFriendRequestFragment_;
import com.syvatro.ezdo.fragment.SocialPlanFragment;
import com.syvatro.ezdo.fragment.SocialPlanFragment_;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.model.UserFriendRequests;
import com.syvatro.ezdo.provider.SocialProvider;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.TabsPagerAdapter;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.widget.FixedTabsBar;
import com.syvatro.ezdo.widget.LinearLayoutWrapper;
import com.syvatro.ezdo.widget.helper.SwipeGestureDetector;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity (R.layout.activity_plan_details)
public class PlanDetailsActivity extends BaseActivity implements SwipeGestureDetector.LeftRightGestureListener {

	public static final String DIALOG_SEND_REQUEST = "send_request";
    public static final int ANIM_DURATION = 500;

    public enum State {
		Normal, ExpandedList, ExpandedDescription
	}

	@ViewById (R.id.details)
	protected FrameLayout mDetails;

	@ViewById (R.id.pager)
	protected ViewPager mPager;

	@ViewById (R.id.titles)
	protected FixedTabsBar mTitles;

	@ViewById (R.id.touchDetector)
	protected LinearLayoutWrapper mLinearLayoutWrapper;

	@Bean
	protected SocialProvider mSocialProvider;

	@StringRes (R.string.tab_events)
	protected String mTabEventsTitle;

	@StringRes (R.string.tab_social)
	protected String mTabSocialTitle;

	@StringRes (R.string.tab_products)
	protected String mTabProductsTitle;

	@Extra
	protected long friendId;

	@Extra
	protected Plan plan;

	private ProductsPlanFragment mProductsPlanFragment;
	private EventsListFragment mEventsListFragment;
	private SocialPlanFragment mSocialPlanFragment;

	private State mState = State.Normal;

    private GestureDetector mGestureDetector;
    private ViewConfiguration mViewConfiguration;

    private Long planIdOfAlreadySentRequest;

    // The gesture detector sees every event first. Normal dispatch to the views is skipped only
    // when the detector reports the event as handled.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);

        if (!result) {
            result = super.dispatchTouchEvent(event);
        }

        return result;
    }

    @Override
    public boolean onRightSwipe() {
        return false;
    }

    // Reports the swipe as not handled in every case. On page 0 it still calls moveUp.
    @Override
    public boolean onLeftSwipe() {
        boolean result = false;

        // a left swipe on the first tab moves the screen up
        ViewPager vp = getPager();
        int currentPage = vp.getCurrentItem();

        if (currentPage == 0) {
            moveUp();
        }

        return result;
    }

	@Override
	protected void inflateBaseLayout() {
	}

    @Override
    public void finish() {
        super.finish();
        animateClose();
    }

	public ViewPager getPager() {
		return mPager;
	}

	public FixedTabsBar getTitles() {
		return mTitles;
	}

	public Plan getPlan() {
		return plan;
	}

	public String getTabEventsTitle() {
		return mTabEventsTitle;
	}

	public String getTabSocialTitle() {
		return mTabSocialTitle;
	}

	public String getTabProductsTitle() {
		return mTabProductsTitle;
	}

	// Makes the details container fill its parent in both directions, and expandDefault restores a
	// wrap-content height. Fresh params carry no RelativeLayout rules, so any rules the container
	// had from its layout are dropped. The state check skips reapplying the same size.
	public void expandDescription() {
		if (mState != State.ExpandedDescription) {
			mState = State.ExpandedDescription;

			getDetails().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public void expandDefault() {
		if (mState != State.Normal) {
			mState = State.Normal;

			getDetails().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
	}

    // Builds the detector that dispatchTouchEvent uses, with this activity as the swipe listener.
    @AfterViews protected void init() {
        mViewConfiguration = ViewConfiguration.get(this);
        mGestureDetector = new GestureDetector(this, new SwipeGestureDetector(this));
    }

    @AfterViews protected void checkFriends() {
        final Plan currentPlan = getPlan();

        if (currentPlan != null && currentPlan.getUsersPlanId() != 0) {
            // Must run before the needCheckFriendRequest test. With a friendId extra it shows the
            // local dialog and records this plan's id, which skips the server lookup below. For
            // example, friendId 42 and plan 7 store 7, the test 7 != 7 is false, and no second
            // dialog opens.
            checkFriendRequest(currentPlan);
            
            // Fetches this plan's friend requests in every case and hands them to the provider for
            // processing; a failure shows the error text as a toast.
            getSocialProvider().getFriendRequests(currentPlan.getPlanId(),
                    new SocialProvider.UserFriendRequestsCallback() {

                        @Override
                        public void onSuccess(UserFriendRequests requests) {
                            getSocialProvider().processUserFriends(PlanDetailsActivity.this, requests, currentPlan.getPlanId());

                        }

                        @Override
                        public void onFail(String error, Throwable cause) {
                            showToast(error);
                        }
                    });

            boolean needCheckFriendRequest = planIdOfAlreadySentRequest == null || planIdOfAlreadySentRequest != currentPlan.getPlanId();
            if (needCheckFriendRequest) {
                getSocialProvider().getOutgoingFriendRequest(currentPlan.getPlanId(), new SocialProvider.UserFriendRequestsCallback() {
                    @Override
                    public void onSuccess(UserFriendRequests result) {
                        // Only the first returned request is used, and its user becomes the target
                        // of a dialog marked as remote. A null or empty result shows nothing.
                        if (result != null && !result.isEmpty()) {
                            long friendId = result.get(0).getUser().getUserId();
                            SendFriendRequestFragment dlg = SendFriendRequestFragment_.builder().FriendId(friendId).PlanId(plan.getPlanId()).build();
                            dlg.setRemoteFriendRequest(true);
                            dlg.show(getSupportFragmentManager(), DIALOG_SEND_REQUEST);
                        }
                    }

                    @Override
                    public void onFail(String error, Throwable cause) {
                        Log.d(TAG, "Failed to get friend requests from server");
                    }
                });
            }
        }
    }

    // A primitive extra that is absent stays 0, so the local dialog appears only when the
    // launching intent supplied a positive friendId.
    protected void checkFriendRequest(Plan plan) {
        if (friendId > 0 && plan != null) {
            SendFriendRequestFragment dlg = SendFriendRequestFragment_.builder().FriendId(friendId).PlanId(plan.getPlanId()).build();
            dlg.setRemoteFriendRequest(false);
            dlg.show(getSupportFragmentManager(), DIALOG_SEND_REQUEST);

            planIdOfAlreadySentRequest = plan.getPlanId();
        }
    }

    // Sends the open-plan event and puts a new details fragment for the plan into the upper
    // container. With no plan extra, the container is left as the layout defines it.
    @AfterViews protected void initDetailsFragment() {
        final Plan currentPlan = getPlan();

        if (currentPlan != null) {
            TrackingEvents.sendEvent(PlanDetailsActivity.this, TrackingEvents.EventType.OPEN_PLAN, Long.valueOf(getPlan().getPlanId()));
            
            PlanDetailsFragment detailsFragment = PlanDetailsFragment_.builder().build();
            detailsFragment.setPlan(plan);

            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.replace(R.id.details, detailsFragment);
            tr.commit();
            
        }
    }


	// Pushes a new plan to the events tab and to whatever fragment currently sits in the details
	// container. It casts that fragment, so it relies on initDetailsFragment having put a
	// PlanDetailsFragment there.
	public void performPlanUpdate(Plan plan) {
		this.plan = plan;

		getEventsListFragment().setPlan(plan);

		PlanDetailsFragment detailsFragment = (PlanDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.details);

		detailsFragment.setPlan(plan);
	}

	@AfterViews protected void initPager() {
		final Plan currentPlan = getPlan();

		if (currentPlan != null) {
			//@formatter:off
			EventsListFragment elf = getEventsListFragment();
			elf.setPlan(currentPlan);
			
			long usersPlanId = currentPlan.getUsersPlanId();
			long planId = currentPlan.getPlanId();

			Pair<String, Fragment>[] tabs;
			// A zero users-plan id yields a single events tab, so page 1 and the friends-progress
			// event below exist only for non-zero ids.
			if (usersPlanId != 0) {
				SocialPlanFragment socialPlanFragment = getSocialPlanFragment();
				socialPlanFragment.setPlanId(planId);
				tabs = new Pair[] {
					new Pair<String, Fragment>(getTabEventsTitle(), elf),
					new Pair<String, Fragment>(getTabSocialTitle(), socialPlanFragment),
				};
			} else {
				tabs = new Pair[] {
					new Pair<String, Fragment>(getTabEventsTitle(), elf),
				};
			}
				//@formatter:on
            getPager().setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), tabs));

            getTitles().setShowSeparator(true);
            getTitles().setViewPager(getPager());

            // Keeps the tab bar's selected tab in step with the page, and sends the
            // friends-progress event whenever page 1, the social tab, is selected.
            getPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 1) {
                        TrackingEvents.sendEvent(PlanDetailsActivity.this,
                                TrackingEvents.EventType.OPEN_FRIENDS_PROGRESS,
                                Long.valueOf(getPlan().getPlanId()));
                    }
                    mTitles.setTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The parentActivity extra names the caller. When it is "MyPlans", the open-my-plans event
        // is sent with previousPage 1 before the normal back handling runs.
        String name = getIntent().getStringExtra("parentActivity");

        if ("MyPlans".equals(name)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("previousPage", "1");
            TrackingEvents.sendEvent(this, TrackingEvents.EventType.OPEN_MY_PLANS, params);
        }

        super.onBackPressed();
    }

	// Reapplies the current plan to the events tab and the details fragment.
	public void updatePlan() {
		performPlanUpdate(getPlan());
	}

	private ProductsPlanFragment getProductsTabFragment() {
		if (mProductsPlanFragment == null) {
			mProductsPlanFragment = ProductsPlanFragment_.builder().build();
		}
		return mProductsPlanFragment;
	}

	// Built once and cached, so setPlan calls from performPlanUpdate reach the same instance the
	// pager shows.
	private EventsListFragment getEventsListFragment() {
		if (mEventsListFragment == null) {
			mEventsListFragment = EventsListFragment_.builder().build();
		}
		return mEventsListFragment;
	}

	private SocialPlanFragment getSocialPlanFragment() {
		if (mSocialPlanFragment == null) {
			mSocialPlanFragment = SocialPlanFragment_.builder().build();
		}
		return mSocialPlanFragment;
	}

	public FrameLayout getDetails() {
		return mDetails;
	}

	public LinearLayoutWrapper getLinearLayoutWrapper() {
		return mLinearLayoutWrapper;
	}

	public SocialProvider getSocialProvider() {
		return mSocialProvider;
	}
}
