/*
 * Shows one event's details: a collapsible video section, a header with date, time, title and
 * state label, and a tabbed pager with an about tab and, for events in a user's plan, a friends
 * tab. The event comes either as an extra or as a user event id, taken from an extra or from the
 * last segment of a calendar custom-event URI, and is then loaded from the events provider.
 * onResume reloads the event whenever an id is known, and the load callback builds the pager, the
 * video fragment and the friend-request dialog. Vertical scrolls over the tab bar and the expand
 * and collapse buttons animate the video holder open or shut, with mAnimationInProgress blocking
 * new animations until shortly after one ends. With forceUpdate, onCreate asks the server for
 * changed plans and sends the user back to the plans list if the shown event's plan changed.
 */
package com.syvatro.ezdo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.devspark.robototextview.widget.RobotoTextView;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.AboutTabFragment;
import com.syvatro.ezdo.fragment.AboutTabFragment_;
import com.syvatro.ezdo.fragment.FriendsTabFragment;
import com.syvatro.ezdo.fragment.FriendsTabFragment_;
import com.syvatro.ezdo.fragment.SendFriendRequestFragment;
import com.syvatro.ezdo.fragment.SendFriendRequestFragment_;
import com.syvatro.ezdo.fragment.VideoFragment;
import com.syvatro.ezdo.fragment.VideoFragment_;
import com.syvatro.ezdo.manager.EventManager;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.model.Plans;
import com.syvatro.ezdo.model.ResultPlans;
import com.syvatro.ezdo.model.SynchronizingPlanWrapper;
import com.syvatro.ezdo.net.RestCallback;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.ActivityUtils;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.TabsPagerAdapter;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.widget.DetailsHeader;
import com.syvatro.ezdo.widget.FixedTabsBar;
import com.syvatro.ezdo.widget.LabelView;
import com.syvatro.ezdo.widget.ListDateItem;
import com.syvatro.ezdo.widget.extra.ExpandCollapseAnimation;
import com.syvatro.ezdo.widget.helper.SwipeGestureDetector;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.IntegerRes;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.springframework.http.ResponseEntity;

@EActivity(R.layout.activity_event_details)
public class EventDetailsActivity extends BaseActivity implements SwipeGestureDetector.LeftRightGestureListener {
    public static final String DIALOG_SEND_REQUEST = "send_request";
    private static final String PAGE_LINK_TEMPLATE = "content://%s/events/%d";
    @Bean
    protected DBEventsProvider mEventsProvider;
    /**
     * May be null when only userEventId was passed; it is replaced by each provider load and by
     * refreshState.
     */
    @Extra
    protected Event event;
    /**
     * Zero means no id is known; it is also set from a calendar URI and from the held event in
     * performEventUpdate.
     */
    @Extra
    protected long userEventId;
    /**
     * A value above zero makes checkFriendRequest offer a friend request once the event is loaded.
     */
    @Extra
    protected long friendId;
    /**
     * When true, onCreate starts checkPlanChanged.
     */
    @Extra
    protected boolean forceUpdate;
    @Extra
    protected boolean forceDismiss;
    @ColorRes(R.color.event_done)
    protected int mEventDoneColor;
    @ColorRes(R.color.event_in_future)
    protected int mEventInFutureColor;
    @ColorRes(R.color.declined_event_color)
    protected int mDeclinedEventColor;
    @ViewById(R.id.label)
    protected LabelView mLabelView;
    @ViewById(R.id.date)
    protected ListDateItem mDateView;
    @ViewById(R.id.videoHolder)
    protected View mVideoHolder;
    @ViewById(R.id.pager)
    protected ViewPager mPager;
    @StringRes(R.string.tab_social_comments)
    protected String mTabFriendsTitle;
    @StringRes(R.string.tab_products)
    protected String mTabProductsTitle;
    @StringRes(R.string.tab_about)
    protected String mTabAboutTitle;
    @ViewById(R.id.event_title)
    protected RobotoTextView mTitleView;
    @ViewById(R.id.time)
    protected RobotoTextView mTimeView;
    @ViewById(R.id.titles)
    protected FixedTabsBar mTitles;
    @ViewById(R.id.top_separator)
    protected View mTopSeparatorView;
    @ViewById(R.id.header)
    protected DetailsHeader mHeader;
    @ViewById(R.id.collapse)
    protected View mCollapseView;
    @ViewById(R.id.expand)
    protected View mExpandView;
    @ColorRes(R.color.missed_event_color)
    protected int mMissedEventColor;
    @Bean
    protected DBPlansProvider mPlansProvider;
    /**
     * The three fragment fields are built lazily by their getters, so repeated initPager calls
     * hand the same instances to the pager.
     */
    private AboutTabFragment mAboutTabFragment;
    private FriendsTabFragment mFriendsTabFragment;
    private VideoFragment mVideoFragment;
    private GestureDetector mGestureDetector;
    /**
     * Set once the pager adapter exists; later initPager calls only pass the current event to the
     * tabs.
     */
    private boolean mPageInited;
    private boolean mFriendRequestChecked;
    /**
     * Set by startAnimation and the expand and collapse handlers, and cleared 200 ms after an
     * animation reports its last frame; while set, tab bar scrolls and button clicks start
     * nothing.
     */
    private boolean mAnimationInProgress;
    /**
     * Hooked into each expand or collapse animation by startAnimation; it watches for the final
     * frame to release the in-progress flag.
     */
    private final ExpandCollapseAnimation.onAnimateListener onChange = new ExpandCollapseAnimation.onAnimateListener() {
        @Override
        public void onApplyTransformation(View view, float interpolatedTime, Transformation transformation) {
            // the animation is done, release the in-progress flag shortly after
            if (interpolatedTime >= 1) {
                View scroller = getVideoHolder();
                if (scroller != null) {
                    // The 200 ms delay keeps the flag set a little past the last frame, so the
                    // rest of the same scroll gesture does not start the opposite animation at
                    // once.
                    scroller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Animation done");
                            mAnimationInProgress = false;
                        }
                    }, 200);
                }
            }
        }
    };
    @IntegerRes(R.integer.collapse_animation_duration)
    protected int mCollapseAnimationDuration;
    String class_name = "MyPlansActivity";
    private CollapseState collapseState = CollapseState.NORMAL;

    public static String createLink(Context context, long userEventId) {
        String packageName = context.getPackageName();
        return String.format(PAGE_LINK_TEMPLATE, packageName, userEventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("testapp", class_name + " onCreate");
        Intent triggerIntent = getIntent();
        if (triggerIntent != null) {
            // Only the calendar's custom-event action is handled here; other launches rely on the
            // event or userEventId extras.
            if (CalendarContract.ACTION_HANDLE_CUSTOM_EVENT.equals(triggerIntent.getAction())) {
                handleOpenFromCalendar(triggerIntent);
            }
        }
        // The check shows an overlay and mutes popups until one of its callbacks calls endCheck.
        if (forceUpdate) {
            checkPlanChanged();
        }
    }

    /**
     * Asks the server which plans changed; when one matches the shown event's plan, it toasts,
     * deletes that plan's stored events, opens the plans list and finishes. Every path, including
     * a thrown exception and onFailed, ends in endCheck so the overlay is removed and popups come
     * back.
     */
    private void checkPlanChangedAlt() {
        showOverlay();
        // Popups stay off while the check runs; endCheck turns them on again.
        EventManager.getInstance().setShowPopups(false);
        getPlansProvider().checkPlanUpdated(new RestCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // The response is cast without a type check; a different type throws
                    // ClassCastException, which the catch below turns into endCheck.
                    ResponseEntity<SynchronizingPlanWrapper> responseEntity = ((ResponseEntity<SynchronizingPlanWrapper>) response);
                    if (responseEntity != null) {
                        SynchronizingPlanWrapper wrapper = responseEntity.getBody();
                        if (wrapper != null) {
                            ResultPlans plansResult = wrapper.getChangedPlans();
                            if (plansResult != null) {
                                Plans plans = plansResult.getItems();
                                if (plans != null && !plans.isEmpty()) {
                                    for (Plan plan : plans) {
                                        // getPlan is null when no event is held, in which case no
                                        // plan matches and nothing is redirected.
                                        if (getPlan() != null && plan.getPlanId() == getPlan().getPlanId()) {
                                            showToast("Plan was changed");
                                            getPlansProvider().deleteEventsFromStorage(plan.getPlanId(), null);
                                            MyPlansActivity_.intent(EventDetailsActivity.this).start();
                                            finish();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    endCheck();
                } catch (Exception e) {
                    endCheck();
                }

            }

            @Override
            public void onFailed(Throwable error) {
                endCheck();
            }
        });

    }

    /**
     * Refreshes plans from the server; each callback ends in endCheck. If a changed user plan has
     * the shown plan's id, a non-cancelable alert offers OK to open the plans list, and
     * redirectUser is also scheduled to do the same after a delay.
     */
    private void checkPlanChanged() {
        showOverlay();
        EventManager.getInstance().setShowPopups(false);
        getPlansProvider().updateFromServer(new DBPlansProvider.PlansLoadCallback() {
            @Override
            public void onUserPlanListChanged(List<Plan> plans, boolean isFirstTime) {
                if (plans != null && !plans.isEmpty()) {
                    for (Plan plan : plans) {
                        if (getPlan() != null && plan.getPlanId() == getPlan().getPlanId()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EventDetailsActivity.this);
                            builder.setMessage(getString(R.string.alert_plan_changed));
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With FLAG_ACTIVITY_CLEAR_TOP, if the plans list already runs
                                    // in this task, the activities above it are closed instead of
                                    // a new copy being stacked.
                                    MyPlansActivity_.intent(EventDetailsActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET).start();
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            endCheck();
                            // Schedules the delayed redirect; pressing OK finishes this activity,
                            // and onDestroy then cancels the pending task by its id.
                            redirectUser();
                        }
                    }
                }
                // Reached for every onUserPlanListChanged call, matching or not.
                endCheck();
            }

            @Override
            public void onDefaultListChanged(List<Plan> items, boolean isFirstTime) {
                endCheck();
            }

            @Override
            public void onNothingChanged(boolean isFirstTime) {
                endCheck();
            }

            @Override
            public void onError(String error, Throwable e, boolean isFirstTime) {
                endCheck();
            }

            @Override
            public void onObjectsChanged() {
                endCheck();
            }
        });
    }

    /**
     * AndroidAnnotations runs this on a background thread 10000 ms (ten seconds) after the call;
     * the id lets onDestroy cancel it.
     */
    @Background(delay = 10000, id = "alert_redirect_task")
    void redirectUser() {
        MyPlansActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET).start();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending redirect by id; passing true also interrupts it if it is already
        // running.
        BackgroundExecutor.cancelAll("alert_redirect_task", true);
    }

    /**
     * Undoes what the plan checks set up at their start: popups enabled again and the overlay
     * hidden.
     */
    private void endCheck() {
        Log.d("ending event upgrade check");
        EventManager.getInstance().setShowPopups(true);
        hideOverlay();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleOpenFromCalendar(Intent triggerIntent) {
        Log.v("testapp", class_name + " handleOpenFromCalendar");
        Log.d(TAG, "handleOpenFromCalendar");
        // ACTION_HANDLE_CUSTOM_EVENT and the customAppUri extra belong to the calendar provider
        // from API 16 on, so older systems skip the parse.
        if (SdkVersionHelper.getSdkInt() >= 16) {
            String eventUrl = triggerIntent.getStringExtra("customAppUri");
            Log.i(TAG, "Opening event from calendar " + eventUrl);
            Uri url = Uri.parse(eventUrl);
            String eventIdString = url.getLastPathSegment();
            try {
                userEventId = Long.parseLong(eventIdString);
                loadEvent();
            } catch (NumberFormatException e) {
                Log.w(TAG, "Cant get event id", e);
                //cant get event id
                setResult(RESULT_CANCELED);
                finish();
            }

        } else {
            // On older systems no event is loaded here, and the activity keeps whatever its extras
            // gave.
            Log.w(TAG, "Currently app does not support extra urls from calendar");
        }
    }

    @Override
    protected void inflateBaseLayout() {

    }

    public long getUserEventId() {
        return userEventId;
    }

    /**
     * Loads only when no event is held and a nonzero id is known; otherwise it does nothing. On
     * success the loaded event drives pager, video section and friend-request setup; on error it
     * toasts the message and finishes with RESULT_CANCELED.
     */
    protected void loadEvent() {
        Log.d(TAG, "loadEvent");

        Event currentEvent = getEvent();
        long currentUserEventId = getUserEventId();

        if (currentEvent == null && currentUserEventId != 0) {
            //load event from provider
            getEventsProvider().getEvent(currentUserEventId, new DBEventsProvider.EventCallback() {
                @Override
                public void onLoaded(Event result) {
                    event = result;
                    //trigger ui init
                    initPager();
                    initVideoFragment();
                    checkFriendRequest();
                }

                @Override
                public void onError(String error, Throwable e) {
                    Log.w(TAG, "Cant load event", e);
                    showToast(error);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Shown only when a friend id came in as an extra and the event is loaded, and only once, not
     * again on each reload at resume; DIALOG_SEND_REQUEST is the fragment tag.
     */
    protected void checkFriendRequest() {
        Event currentEvent = getEvent();
        if (friendId > 0 && currentEvent != null && !mFriendRequestChecked) {
            mFriendRequestChecked = true;
            SendFriendRequestFragment sendDialog = SendFriendRequestFragment_.builder()
                    .FriendId(friendId).PlanId(currentEvent.getPlanId()).build();
            sendDialog.show(getSupportFragmentManager(), DIALOG_SEND_REQUEST);
        }
    }

    /**
     * Sets up two gesture paths: mGestureDetector, fed from dispatchTouchEvent, sees every touch
     * for left and right swipes, while a second detector, fed only from the tab bar, turns
     * vertical scrolls into expand or collapse.
     */
    @AfterViews
    protected void init() {
        Log.v("testapp", class_name + " init");
        mGestureDetector = new GestureDetector(this, new SwipeGestureDetector(this));

        GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


                Log.d(TAG, "On scroll " + distanceX + " y " + distanceY);
                // ignore mostly horizontal scrolls

                if(Math.abs(distanceX) > 10) {
                    return false;
                }
                // GestureDetector reports distance as previous minus current position, so a finger
                // moving down from y 300 to y 310 gives distanceY -10, which expands a gone
                // holder; moving up gives a positive value and collapses a visible one.
                View videoHolder = getVideoHolder();
                int visibility = videoHolder.getVisibility();

                // if visibility is gone, we need to expand the top section.
                if(distanceY < -1 && visibility == View.GONE) {
                    animateExpand(videoHolder);
                }
                // if it is visible, then we need to collapse it
                if(distanceY > 1 && visibility == View.VISIBLE) {
                    animateCollapse(videoHolder);
                }

                // Returns the default result, false, so the scroll is not consumed here.
                return super.onScroll(e1, e2, distanceX, distanceY);
            }


        };

        final GestureDetector detector = new GestureDetector(getApplication(), listener);


        // The intercept listener returns false, so the tab bar still handles taps and its own
        // touches after the detector has seen them.
        getTitles().setOnInterceptTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While animating, touches are not fed to the detector, so the rest of a scroll
                // does not start another animation mid-way.
                if(!mAnimationInProgress) {
                    detector.onTouchEvent(event);
                }
                return false;
            }
        });

        // Tracks the open only if the event is already held at this point, as when it came as an
        // extra.
        if (getEvent() != null) TrackingEvents.sendEvent(this, TrackingEvents.EventType.OPEN_EVENT, getEvent().getPlanId(), getEvent().getEventId());
    }

    /**
     * Passes 0 to ExpandCollapseAnimation for expanding, where animateCollapse passes 1. The
     * separator is shown as the holder starts to grow, and at the end the expand button gives way
     * to the collapse button.
     */
    private void animateExpand(View scroller) {
        Log.d(TAG, "Expand");
        Log.v("testapp", class_name + " animateExpand");
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(scroller, 0);
        startAnimation(scroller, animation);
        // The listener is attached after startAnimation yet still receives onAnimationStart, since
        // a view animation begins on its next draw pass.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTopSeparatorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mExpandView.setVisibility(View.INVISIBLE);
                mCollapseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Hides the top separator only once the holder has closed, then swaps the collapse button for
     * the expand button.
     */
    private void animateCollapse(View scroller) {
        Log.d(TAG, "Collapse");
        Log.v("testapp", class_name + " animateCollapse");
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(scroller, 1);
        startAnimation(scroller, animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCollapseView.setVisibility(View.INVISIBLE);
                mExpandView.setVisibility(View.VISIBLE);
                mTopSeparatorView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Needs a held event with a parent plan, as both getPlan() and getEvent() are dereferenced
        // here.
        TrackingEvents.sendEvent(this, TrackingEvents.EventType.EVENT_EXPAND, getPlan().getPlanId(), getEvent().getEventId());
    }

    /**
     * The duration comes from the collapse_animation_duration integer resource, and onChange
     * clears the in-progress flag after the last frame.
     */
    private void startAnimation(View scroller, ExpandCollapseAnimation animation) {
        animation.setDuration(getCollapseAnimationDuration());
        animation.setOnChange(onChange);
        mAnimationInProgress = true;
        scroller.startAnimation(animation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the swipe detector reports the event handled, views do not get it; otherwise normal
        // dispatch runs.
        boolean result = mGestureDetector.onTouchEvent(ev);
        if (!result) {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @AfterViews
    protected void initVideoFragment() {
        Event currentEvent = getEvent();
        if(currentEvent != null) {
            mVideoFragment = ((VideoFragment) getSupportFragmentManager().findFragmentById(R.id.videoHolder));
            if (mVideoFragment == null) {
                mVideoFragment = VideoFragment_.builder().event(currentEvent).build();
                // A retained fragment keeps its instance across a configuration change, so
                // findFragmentById finds it when the activity is recreated and no second one is
                // added.
                mVideoFragment.setRetainInstance(true);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                        .replace(R.id.videoHolder, mVideoFragment);

                fragmentTransaction.commit();
            }

            mDateView.setDate(currentEvent.getStartDateChecked());
            refreshState(currentEvent);
            // refreshState has just stored currentEvent in the event field, so both refer to the
            // same event here.
            mTitleView.setText(event.getName());
            mTimeView.setText(event.getEventTimeFormatted());
            DetailsHeader header = getHeader();
            header.setPlan(getPlan());

            header.setBackClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveUp();
                }
            });

            header.setSettingsClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header's settings button opens the video fragment's popup, so
                    // mVideoFragment must already be set.
                    mVideoFragment.showSettingsPopup(v);
                }
            });
        }
    }

    /**
     * Replaces the held event, then recolours the title, updates the label and passes the state to
     * the date view. The date and time are shown again too, as a snooze or a move changes them.
     */
    public void refreshState(Event event) {
        this.event = event;
        setTitleText();
        setLabelState();
        mDateView.setDate(event.getStartDateChecked());
        mTimeView.setText(event.getEventTimeFormatted());
        mDateView.setEventState(event.getState());
    }

    /**
     * Done gives a green label; Dismissed, Declined and Missed give red ones, each with its own
     * text; any other state hides the label.
     */
    private void setLabelState() {
        Event.State state = event.getState();
        mLabelView.setVisibility(View.VISIBLE);
        switch (state) {
            case Done:
                mLabelView.setText(R.string.event_done);
                mLabelView.setStyle(LabelView.Style.Green);
                break;
            case Dismissed:
                mLabelView.setText(R.string.event_canceled);
                mLabelView.setStyle(LabelView.Style.Red);
                break;
            case Declined:
                mLabelView.setText(R.string.event_declined);
                mLabelView.setStyle(LabelView.Style.Red);
                break;
            case Missed:
                mLabelView.setText(R.string.event_missed);
                mLabelView.setStyle(LabelView.Style.Red);
                break;
            default:
                mLabelView.setVisibility(View.GONE);
                break;
        }
    }

    private void setTitleText() {
        Log.v("testapp", class_name + " setTitleText");
        Event.State state = event.getState();
        // States not listed below keep the in-future colour; Dismissed and Declined share the
        // declined colour, and Missed has its own.
        int color = mEventInFutureColor;
        switch (state) {
            case Done:
                color = mEventDoneColor;
                break;
            case Dismissed:
                color = mDeclinedEventColor;
                break;
            case Declined:
                color = mDeclinedEventColor;
                break;
            case Missed:
                color = mMissedEventColor;
                break;
            case InFuture:
            case Ready:
            case Default:
                color = mEventInFutureColor;
                break;
        }
        // For example, a Missed event gets the missed colour and a Ready event the in-future
        // colour.
        mTitleView.setTextColor(color);
    }

    /**
     * Null when no event is held, which callers such as checkPlanChanged check before comparing
     * plan ids.
     */
    private Plan getPlan() {
        Log.v("testapp", class_name + " getPlan");
        Event currentEvent = getEvent();
        return currentEvent != null ? currentEvent.getParentPlan() : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the event, so state changed while another screen was in front is
        // shown again.
        performEventUpdate();
    }

    public void performEventUpdate() {
        // Takes the id from the held event when there is one, else keeps the current id; clearing
        // event then lets loadEvent's null check pass. For example, a held event with users event
        // id 42 sets the id to 42 and is fetched again.
        this.userEventId = this.event == null ? this.userEventId : this.event.getUsersEventId();
        if (this.userEventId != 0) {
            // reload the event from the provider
            event = null;
            loadEvent();
        }
    }

    /**
     * Passes the current event to both tabs on every call, but sets the adapter only once, on the
     * first call with an event. An event whose users plan id is 0 gets only the about tab; others
     * get about and friends, with the tab bar bound to the pager.
     */
    @AfterViews
    protected void initPager() {
        Log.d(TAG, "initPager");
        Log.v("testapp", class_name + " initPager");
        AboutTabFragment aboutTab = getAboutTabFragment();
        final FriendsTabFragment friendsTab = getFriendsTabFragment();
        aboutTab.setEvent(getEvent());
        friendsTab.setEvent(getEvent());
        if (!mPageInited && event != null) {
            mPageInited = true;

            if (event != null) {
                @SuppressWarnings("unchecked")
                Pair<String, Fragment> items[];
                if (event.getUsersPlanId() == 0) {
                    items = new Pair[]{
                            new Pair(getTabAboutTitle(), aboutTab)
                    };
                } else {
                    items = new Pair[]{
                            new Pair(getTabAboutTitle(), getAboutTabFragment()),
                            new Pair(getTabFriendsTitle(), friendsTab)
                    };
                }

                getPager().setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), items));

                getTitles().setShowSeparator(true);
                getTitles().setViewPager(getPager());
            }
        }
    }
    @Click(R.id.expand)
    public void expand() {
        // Clicks are ignored while an animation runs; the flag is set here before the animation
        // starts.
        if(!mAnimationInProgress) {
            mAnimationInProgress = true;

            animateExpand(getVideoHolder());
        }
    }

    @Click(R.id.collapse)
    public void collapse() {
        // Mirrors expand: ignored while animating, otherwise the flag is set and the holder
        // collapses.
        if(!mAnimationInProgress) {
            mAnimationInProgress = true;

            animateCollapse(getVideoHolder());
        }
    }

    /**
     * Built on first use and reused after that, so the pager and setEvent calls share one
     * instance.
     */
    public AboutTabFragment getAboutTabFragment() {
        if (mAboutTabFragment == null) {
            mAboutTabFragment = AboutTabFragment_.builder().build();
        }
        return mAboutTabFragment;
    }

    public FriendsTabFragment getFriendsTabFragment() {
        Log.v("testapp", class_name + " getFriendsTabFragment");
        if (mFriendsTabFragment == null) {
            mFriendsTabFragment = FriendsTabFragment_.builder().build();
        }
        return mFriendsTabFragment;
    }

    @Override
    public void finish() {
        super.finish();
        animateClose();
    }

    /**
     * Right swipes are left unhandled.
     */
    @Override
    public boolean onRightSwipe() {
        return false;
    }

    /**
     * A left swipe goes up to the parent screen only from the first tab; on later tabs it does
     * nothing here.
     */
    @Override
    public boolean onLeftSwipe() {
        int currentItem = getPager().getCurrentItem();
        if (currentItem == 0) {
            moveUp();
        }
        return false;
    }

    /**
     * Adds the current plan, null if no event is held, to the up intent as the "plan" extra.
     */
    @Override
    public void moveUp() {
        ActivityUtils.handleUp(this, new ActivityUtils.IntentInterceptor() {
            @Override
            public void OnIntercept(Intent intent) {
                Plan plan = getPlan();
                intent.putExtra("plan", plan);
            }
        });
    }

    public View getVideoHolder() {
        return mVideoHolder;
    }

    public ViewPager getPager() {
        return mPager;
    }

    public String getTabAboutTitle() {
        return mTabAboutTitle;
    }

    public String getTabFriendsTitle() {
        return mTabFriendsTitle;
    }

    public String getTabProductsTitle() {
        return mTabProductsTitle;
    }

    public Event getEvent() {
        return event;
    }

    public FixedTabsBar getTitles() {
        return mTitles;
    }

    public DetailsHeader getHeader() {
        return mHeader;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged" + newConfig);
    }

    public DBEventsProvider getEventsProvider() {
        return mEventsProvider;
    }

    public DBPlansProvider getPlansProvider() {
        return mPlansProvider;
    }

    public int getCollapseAnimationDuration() {
        return mCollapseAnimationDuration;
    }

    private enum CollapseState {NORMAL, EXPANDED}

}
