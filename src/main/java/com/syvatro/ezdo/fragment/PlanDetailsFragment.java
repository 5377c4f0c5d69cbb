/*
 * Shows one plan's details (picture, title, counts, HTML description, progress, rating) and lets
 * the user start, stop, restart, rate, share, sync or delete it. setPlan stores the plan and binds
 * it; bind also runs after view injection, so either order fills the views. On each resume a
 * user's plan is reloaded from the database. Its events are then checked to dismiss expired ones,
 * mark the plan finished or auto-restart it, and the result goes to the host PlanDetailsActivity
 * through performUpdate. Start, stop and restart go through DBPlansProvider with one shared
 * callback, while mPlanIdInUpdate blocks repeat taps until that callback releases it.
 */
package com.syvatro.ezdo.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvatro.ezdo.EzdoApplication_;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.BaseActivity;
import com.syvatro.ezdo.activity.CalendarSyncActivity_;
import com.syvatro.ezdo.activity.PlanDetailsActivity;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.ImageHelper;
import com.syvatro.ezdo.util.OnBackPressedListener;
import com.syvatro.ezdo.util.ShareHelper;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.widget.DetailedPlanProgress;
import com.syvatro.ezdo.widget.PlanStateButton;
import com.syvatro.ezdo.widget.PopupRatio;
import com.syvatro.ezdo.widget.PopupRatio_;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * Several methods cast getActivity() to PlanDetailsActivity, so the host must be that activity.
 * The class implements the confirmation listener for the stop and delete dialogs it shows, told
 * apart by the request ids below.
 */
@EFragment(R.layout.fragment_plan_details)
public class PlanDetailsFragment extends BaseFragment implements BaseConfirmationDialog.ConfirmationListener<Plan> {

    /**
     * Tag for every dialog shown from here (the start-date picker and both confirmations), all
     * shown through the child fragment manager.
     */
    public static final String DIALOG_CONFIRM = "confirm";

    /**
     * Encoding and MIME type are passed to loadDataWithBaseURL so the WebView reads the generated
     * string as UTF-8 HTML.
     */
    public static final String ENCODING = "utf-8";

    public static final String MIME_TYPE = "text/html";

    /**
     * Request ids handed to BaseConfirmationDialog and switched on in onConfirm to pick delete or
     * stop.
     */
    private static final int REQUEST_DELETE = 1;

    private static final int REQUEST_STOP = 3;

    @ViewById(R.id.img)
    protected ImageView mImageView;

    @ViewById(R.id.descr)
    protected WebView mDescr;

    @ViewById(R.id.title)
    protected TextView mTitleView;

    @ViewById(R.id.events_counter)
    protected TextView mEventsCounterView;

    @ViewById(R.id.downloads_counter)
    protected TextView mDownloadsCounterView;

    @ViewById(R.id.progress)
    protected DetailedPlanProgress mDetailedPlanProgressView;

    @ViewById(R.id.like)
    protected View mLikeView;

    @ViewById(R.id.play_pause)
    protected PlanStateButton mPlanStateButton;

    @ViewById(R.id.sync)
    protected View mSync;

    @ViewById(R.id.trash)
    protected View mTrash;

    @ViewById(R.id.expand)
    protected View mExpand;

    @ViewById(R.id.collapse)
    protected View mCollapse;

    @ViewById(R.id.shadow)
    protected View mShadowView;

    @ViewById(R.id.user_avatar)
    protected ImageView mUserAvatarImageView;

    @ViewById(R.id.bottom_bar)
    protected View mBottomBarView;

    @ViewById(R.id.bottom_bar_stroke)
    protected View mBottomBar;

    @ViewById(R.id.bottom_bar_stroke)
    protected View mProgressBottomSeparatorView;

    @ViewById(R.id.share)
    protected View mShareView;

    @ViewById(R.id.share_separator)
    protected View mShareSeparatorView;

    @ViewById(R.id.rating)
    protected RatingBar mRatingView;

    @ViewById(R.id.rate_separator)
    protected View mRateSeparatorView;

    @ViewById(R.id.trash_separator)
    protected View mTrashSeparatorView;

    /**
     * Built once by getPopupView and reused for every rating popup; its ratio is reset to the
     * plan's user rate each time the popup opens.
     */
    private PopupRatio mPopupView;

    @Bean
    protected ShareHelper mShareHelper;

    @Bean
    protected DBPlansProvider mPlansProvider;

    @Bean
    protected DBEventsProvider mEventsProvider;

    @Bean
    protected AppRestService mRestService;

    @Bean
    protected ImageHelper mImageHelper;

    private Plan mPlan;

    /**
     * Layout state of the description: Normal keeps the bottom bar below the description, Expanded
     * pins the bar to the bottom and lets the description fill the space above it.
     */
    private State mState = State.Normal;

    private PopupWindow mRatePopupWindow;

    /**
     * Plan id (getPlanId, not the users-plan id) of a start, stop or restart still in flight;
     * while it equals the shown plan's id, play/pause taps are ignored. removePlanInUpdate resets
     * it to -1.
     */
    private long mPlanIdInUpdate;

    /**
     * Written by isLastEventDone from the last event's hasFixedDate and read right after in
     * checkForRestart; when true the plan is not auto-restarted.
     */
    private boolean isFixedDate = false;

    public enum State {Normal, Expanded, Collapsed}

    /**
     * Runs after view injection; the rating is filled only if setPlan has already supplied a plan,
     * otherwise the button gets null here.
     */
    @AfterViews
    protected void initViews() {
        final WebView descr = getDescr();
        // Only a double tap acts: Normal goes to Expanded and Expanded back to Normal; in
        // Collapsed it does nothing.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mState == State.Normal) {
                    performExpand();
                } else if (mState == State.Expanded) {
                    performNormal();
                }
                return super.onDoubleTap(e);
            }
        });
        descr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        mPlanStateButton.setPlan(getPlan());

        getExpand().setVisibility(View.VISIBLE);
        getCollapse().setVisibility(View.INVISIBLE);
        if (getPlan() != null) {
            mRatingView.setRating(getPlan().getRating());
        }
    }

    @Click(R.id.menu)
    protected void onMenuClicked(View v) {
        showSettingsPopup(v);
    }

    /**
     * Undoes performExpand: clears the description's ABOVE rule and the bar's ALIGN_PARENT_BOTTOM,
     * then puts the bar back below the description. Unlike performExpand there is no early return,
     * so calling it in Normal just reapplies the same rules.
     */
    private void performNormal() {
        final PlanDetailsActivity activity = (PlanDetailsActivity) getActivity();

        mState = State.Normal;

        RelativeLayout.LayoutParams descrLayoutParams = (RelativeLayout.LayoutParams) getDescr().getLayoutParams();
        RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams) mBottomBarView.getLayoutParams();
        // Passing 0 as the anchor to addRule removes that rule from the RelativeLayout params.
        descrLayoutParams.addRule(RelativeLayout.ABOVE, 0);
        barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        barLayoutParams.addRule(RelativeLayout.BELOW, R.id.descr);
        getDescr().invalidate();
        mBottomBarView.invalidate();
        activity.expandDefault();
        getExpand().setVisibility(View.VISIBLE);
        getShadowView().setVisibility(View.VISIBLE);
        getCollapse().setVisibility(View.INVISIBLE);
    }

    public View getShadowView() {
        return mShadowView;
    }

    /**
     * Returns at once if already Expanded, so a second call does not repeat the activity's
     * expandDescription.
     */
    private void performExpand() {
        final PlanDetailsActivity activity = (PlanDetailsActivity) getActivity();

        if (mState == State.Expanded) {
            return;
        }
        mState = State.Expanded;

        RelativeLayout.LayoutParams descrLayoutParams = (RelativeLayout.LayoutParams) getDescr().getLayoutParams();
        RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams) mBottomBarView.getLayoutParams();
        // BELOW on the bar must be cleared before the description is put ABOVE the bar; keeping
        // both would make the two views depend on each other, which RelativeLayout rejects as a
        // circular dependency.
        barLayoutParams.addRule(RelativeLayout.BELOW, 0);
        barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        descrLayoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
        getDescr().invalidate();
        mBottomBarView.invalidate();
        activity.expandDescription();
        getExpand().setVisibility(View.INVISIBLE);
        getCollapse().setVisibility(View.VISIBLE);
        getShadowView().setVisibility(View.GONE);
    }

    private void hideAdvancedViews() {
        changeStateAdvancedViews(View.GONE);
    }

    private void showAdvancedViews() {
        changeStateAdvancedViews(View.VISIBLE);
    }

    /**
     * Reads getPlan() with no null check, so a plan must be set. Sync shows only for a plan in
     * progress that is not yet synced to the calendar, and trash only when usersPlanId is
     * non-zero; otherwise they become INVISIBLE and keep their space.
     */
    private void changeStateAdvancedViews(int visibility) {
        Plan plan = getPlan();

        getBottomBar().setVisibility(visibility);
        getShareView().setVisibility(visibility);
        getSync().setVisibility(plan.isPlanInProgress() && !plan.isSyncedToCalendar() ? visibility : View.INVISIBLE);
        getTrash().setVisibility(plan.getUsersPlanId() != 0 ? visibility : View.INVISIBLE);
        getDescr().setVisibility(visibility);
    }

    @Click(R.id.sync)
    protected void onSyncClicked(View view) {
        // Tracking gets the plan id, while the calendar sync screen gets the users-plan id.
        TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.SYNC_TO_CALENDAR, getPlan().getPlanId());
        CalendarSyncActivity_.intent(this).userPlanId(getPlan().getUsersPlanId()).start();
    }

    @Click(R.id.back)
    protected void onBack() {
        // When the screen was opened with the "parentActivity" extra equal to "MyPlans", an
        // open-my-plans event with previousPage=1 is logged before moving up.
        String parentActivity = getActivity().getIntent().getStringExtra("parentActivity");
        if ("MyPlans".equals(parentActivity)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("previousPage", "1");
            TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.OPEN_MY_PLANS, params);
        }
        getBaseActivity().moveUp();
    }

    @Click(R.id.collapse)
    protected void onCollapseClick() {
        performNormal();
    }

    @Click(R.id.expand)
    protected void onExpandClick() {
        performExpand();
    }

    /**
     * Also called from setPlan and from the plans callback; it does nothing until both the image
     * view is injected and a plan is set, so it is harmless before either.
     */
    @AfterViews
    protected void bind() {
        final Plan plan = getPlan();
        if (getImageView() != null && plan != null) {

            final String picture = makeImgUrl(plan);
            // The default picture shows until the image loader delivers the plan picture.
            getImageView().setImageResource(R.drawable.default_event);

            // Copies the application's default image options and changes only the scale type, so
            // the picture is decoded downsampled by a whole-number factor.
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                    .cloneFrom(EzdoApplication_.getInstance().getDefaultImageOptions()).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            getImageLoader().displayImage(picture, getImageView(), imageOptions);

            getTitleView().setText(plan.getTitle());
            final String creatorAbsLogoUri = plan.getAbsoluteCreatorLogoUri();
            final String creatorLogoUrl = getImageHelper().makeImgUrl(creatorAbsLogoUri);

            // The placeholder avatar stays unless the creator logo URL is non-empty.
            mUserAvatarImageView.setImageResource(R.drawable.nopic);
            if (!TextUtils.isEmpty(creatorLogoUrl)) {
                ImageLoader imageLoader = getImageLoader();
                imageLoader.displayImage(creatorLogoUrl, mUserAvatarImageView);
            }

            getEventsCounterView().setText(getTimeDescription(plan));
            mDownloadsCounterView.setText(String.valueOf(plan.getDownloaded()));

            final WebView descr = getDescr();

            // Colour 0 is fully transparent ARGB; it is set both before and after loading the
            // HTML. setLayerType exists only from Honeycomb, hence the version check.
            descr.setBackgroundColor(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                descr.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            // The long description is passed as the %s argument, so any % signs in it are not read
            // as format codes; a null description would appear as the text "null".
            String data = String.format("<html style=\"padding:0;margin:0;\">" +
                    "<body style=\"background-color:transparent;padding:0;margin:0;border:none;\">" +
                    "<div style='background-color:transparent;padding:0;margin:0;border:none;'>" +
                    "%s" +
                    "</div>" +
                    "</body></html>", plan.getLongDescr());
            descr.loadDataWithBaseURL(null, data, MIME_TYPE, ENCODING, null);
            descr.setBackgroundColor(0);
            // Every link tap is logged with the URL-encoded URL and then opened outside this view
            // by an ACTION_VIEW intent; returning true stops the WebView from navigating itself.
            // If encoding fails, only the logging is skipped.
            descr.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        String encodedUrl = URLEncoder.encode(url, "UTF-8");
                        TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.CLICK_URL, plan.getPlanId(), null, encodedUrl);
                    } catch (UnsupportedEncodingException e) {
                        Log.w(TAG, "Error encoding url");
                    }
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });

            final DetailedPlanProgress detailedPlanProgressView = getDetailedPlanProgressView();
            // With usersPlanId 0 there is no progress, trash, like or bottom separator, and share
            // is the only action left visible.
            if (plan.getUsersPlanId() == 0) {
                detailedPlanProgressView.setVisibility(View.GONE);
                getTrash().setVisibility(View.INVISIBLE);
                getLikeView().setVisibility(View.INVISIBLE);
                mProgressBottomSeparatorView.setVisibility(View.GONE);
                mShareSeparatorView.setVisibility(View.INVISIBLE);
                mRateSeparatorView.setVisibility(View.INVISIBLE);
                mShareView.setVisibility(View.VISIBLE);
            } else {
                detailedPlanProgressView.setVisibility(View.VISIBLE);
                detailedPlanProgressView.setUserPlanId(plan.getUsersPlanId());
                getTrash().setVisibility(View.VISIBLE);
                getLikeView().setVisibility(View.VISIBLE);
                getShareView().setVisibility(View.VISIBLE);
                mProgressBottomSeparatorView.setVisibility(View.VISIBLE);
                mShareSeparatorView.setVisibility(plan.getUsersPlanId() != 0 ? View.VISIBLE : View.INVISIBLE);
                mRateSeparatorView.setVisibility(View.VISIBLE);
            }
            // The trash separator and the sync button follow the same rule: visible only for an
            // in-progress plan not yet synced to the calendar.
            int visibility = plan.isPlanInProgress() && !plan.isSyncedToCalendar() ? View.VISIBLE : View.INVISIBLE;
            mTrashSeparatorView.setVisibility(visibility);
            getSync().setVisibility(visibility);
        }
    }


    private String makeImgUrl(Plan plan) {
        final String absPictUri = plan.getAbsolutePictureUri();
        return getImageHelper().makeImgUrl(absPictUri);
    }

    /**
     * Runs each time the fragment returns to the foreground, for example back from calendar sync,
     * so the shown plan is re-read from the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        tryReloadPlan();
    }

    /**
     * Only plans with a non-zero users-plan id are reloaded; the fresh copy goes to
     * checkForRestart. On failure a toast is shown and the views stay as they were. Each
     * successful dismissal in eventsExpiredCheck calls this again.
     */
    private void tryReloadPlan() {
        Plan plan = getPlan();
        if (plan == null) {
            return;
        }
        long planId = plan.getUsersPlanId();
        if (planId != 0) {
            getPlansProvider().getDownloadedPlan(planId, new DBPlansProvider.PlanLoadCallback() {
                @Override
                public void onPlanLoaded(Plan plan) {
                    checkForRestart(plan);
                }

                @Override
                public void onError(String errorDescription, Throwable ex) {
                    Log.w(TAG, "Cant get updated plan version");
                    showToast("Update plan failed");
                }
            });
        }

    }

    /**
     * A null or stopped plan goes straight to performUpdate, and an empty event list changes
     * nothing. Otherwise expired events are dismissed, then if the last event is done the plan is
     * marked finished on the server (unless it auto-restarts) and restarted from event 0 when it
     * auto-restarts, no restart is running and the last event has no fixed date. Example: an
     * auto-restart plan whose last event was finished yesterday with no fixed date calls
     * restartPlan(plan, 0, ...), and that callback updates the screen.
     */
    public void checkForRestart(final Plan plan) {
        if (plan == null || plan.isStopped()) {
            performUpdate(plan);
            return;
        }
        getEventsProvider().getEventsForPlan(plan, new DBEventsProvider.EventsCallback() {
            @Override
            public void onLoaded(List<Event> values) {
                if (values.isEmpty()) {
                    return;
                }
                eventsExpiredCheck(values);
                if (isLastEventDone(values)) {
                    //last event is finished
                    if (!plan.isFinished() && !plan.isAutoRestart()) {
                        Log.d(TAG, "marking plan as finished");
                        // No callback is given, so the local finished flag is set at once without
                        // waiting for the server.
                        getRestService().markAsFinished(plan, null);
                        plan.setFinished(true);
                    }
                    if (plan.isAutoRestart() && !getPlansProvider().isRestarting() && !isFixedDate) {
                        //restart plan from first event
                        getPlansProvider().restartPlan(plan, 0, getPlansLoadCallback(plan));
                    } else {
                        performUpdate(plan);
                    }
                } else {
                    //last event is not finished
                    performUpdate(plan);
                }
            }

            @Override
            public void onError(String errorDescription, Throwable ex) {
                performUpdate(plan);
            }
        });
    }

    /**
     * Treats the list's final element as the last event, and as a side effect stores its
     * hasFixedDate in isFixedDate for checkForRestart. Done means finished, dismissed or declined,
     * and also past its end time. Example: a dismissed event ending tomorrow gives false.
     */
    private boolean isLastEventDone(List<Event> values) {
        Event lastEvent = values.get(values.size() - 1);

        isFixedDate = lastEvent.hasFixedDate();

        return (lastEvent.isFinished() || lastEvent.isDismissed() || lastEvent.getState() == Event.State.Declined) &&
                DateTime.now().isAfter(lastEvent.getEndTime());
    }

    /**
     * Events with no start-date-checked value are skipped. Every other event whose end time has
     * passed and that is neither dismissed nor finished is dismissed; dismissal errors are
     * ignored. The dismissals are asynchronous, so checkForRestart goes on with the list as
     * loaded, and each success triggers another reload.
     */
    private void eventsExpiredCheck(List<Event> values) {
        for (Event event : values) {
            if (event.getStartDateChecked() == null) {
                continue;
            }
            boolean expired = DateTime.now().isAfter(event.getEndTime());
            if (!expired || event.isDismissed() || event.isFinished()) {
                continue;
            }
            getEventsProvider().dismissEvent(event, new DBEventsProvider.EventCallback() {
                @Override
                public void onLoaded(Event result) {
                    tryReloadPlan();
                }

                @Override
                public void onError(String errorDescription, Throwable ex) {

                }
            });
        }
    }

    /**
     * Returns null when the fragment is detached or has no resources, which sets empty text. The
     * plan's duration is used as a number of weeks. If, say, the plurals read "%d events" and "%d
     * weeks", 3 events over 2 weeks give "3 EVENTS, 2 WEEKS".
     */
    @SuppressWarnings("deprecation")
    private Spanned getTimeDescription(Plan plan) {
        if (!isAdded()) {
            return null;
        }
        // isAdded is checked first because getResources on a fragment not attached to an activity
        // throws IllegalStateException.
        final Resources resources = getResources();

        int numberOfEvents = plan.getEventsCount();
        int weeks = plan.getDuration();

        if (resources == null) {
            return null;
        }

        String eventsSuffix = resources.getQuantityString(R.plurals.event, numberOfEvents, numberOfEvents);
        String weeksSuffix = resources.getQuantityString(R.plurals.week, weeks, weeks);
        String result = String.format("%s, %s", eventsSuffix.toUpperCase(), weeksSuffix.toUpperCase());

        Spanned fromHtml = Html.fromHtml(result);
        Log.d(TAG, fromHtml.toString());
        return fromHtml;
    }

    @Click(R.id.like)
    protected void onLikeClicked(View view) {
        onPlanRatingClicked(view, getPlan());
    }

    /**
     * Does nothing for a null plan. The popup is focusable, has a background and is
     * outside-touchable, so a tap outside dismisses it. A negative y offset of twice the anchor
     * height places its top one anchor height above the anchor's top; for a 48 px anchor, 96 px
     * above its bottom edge. On dismiss only a ratio above 0 is stored and sent, and the rating
     * callback ignores every outcome.
     */
    private void onPlanRatingClicked(View v, final Plan plan) {
        if (plan != null) {
            final PopupRatio popupView = getPopupView();
            popupView.setRatio(plan.getUserRate());
            mRatePopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mRatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mRatePopupWindow.setOutsideTouchable(true);
            mRatePopupWindow.showAsDropDown(v, 0, -v.getMeasuredHeight() * 2);
            mRatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    int ratio = popupView.getRatio();
                    if (ratio > 0) {
                        plan.setUserRate(ratio);
                        getPlansProvider().ratePlan(plan, ratio, new DBPlansProvider.PlansLoadCallback() {
                            @Override
                            public void onUserPlanListChanged(List<Plan> result, boolean stillLoading) {

                            }

                            @Override
                            public void onDefaultListChanged(List<Plan> result, boolean stillLoading) {

                            }

                            @Override
                            public void onNothingChanged(boolean stillLoading) {

                            }

                            @Override
                            public void onError(String errorDescription, Throwable ex, boolean stillLoading) {

                            }

                            @Override
                            public void onObjectsChanged() {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The popup is created lazily with the host activity through the generated PopupRatio_
     * builder.
     */
    public PopupRatio getPopupView() {
        if (mPopupView == null) {
            mPopupView = PopupRatio_.build(getActivity());
        }
        return mPopupView;
    }

    /**
     * Needs a non-null plan and ignores taps while this plan's update is in flight. A plan with no
     * start date is started at once. A finished or stopped one opens the start-date picker for its
     * users-plan id, and backing out of it releases the mark. A running one asks for stop
     * confirmation, and the mark is set only once onConfirm runs.
     */
    @Click(R.id.play_pause)
    protected void onPlayPauseClicked() {
        if (mPlanIdInUpdate != getPlan().getPlanId()) {
            final DBPlansProvider plansProvider = getPlansProvider();
            final Plan plan = getPlan();
            final DBPlansProvider.PlansLoadCallback callback = getPlansLoadCallback(plan);
            if (!plan.hasStartDate()) {
                plansProvider.startPlan(plan, callback);
                setPlanInUpdate(plan);
            } else if (plan.isFinished() || plan.isStopped()) {
                final ChooseStartDateFragment startDateFragment = ChooseStartDateFragment_.builder().planId(plan.getUsersPlanId()).build();
                startDateFragment.setCallback(callback);
                setPlanInUpdate(plan);
                startDateFragment.show(getChildFragmentManager(), DIALOG_CONFIRM);
                startDateFragment.setOnBackPressedListener(new OnBackPressedListener() {
                    @Override
                    public void doBack() {
                        removePlanInUpdate(plan);
                    }
                });
            } else {
                final BaseConfirmationDialog confirmationDialog = BaseConfirmationDialog_.builder()
                        .titleId(R.string.confirm_stop_title)
                        .messageId(R.string.confirm_stop_text)
                        .param(plan)
                        .requestId(REQUEST_STOP)
                        .build();
                confirmationDialog.show(getChildFragmentManager(), DIALOG_CONFIRM);
            }
        }
    }

    /**
     * Only clears the mark when it belongs to this plan, so a result for another plan leaves a
     * pending one blocked.
     */
    private void removePlanInUpdate(Plan plan) {
        if (plan.getPlanId() == mPlanIdInUpdate) {
            mPlanIdInUpdate = -1L;
        }
    }

    private void setPlanInUpdate(Plan plan) {
        mPlanIdInUpdate = plan.getPlanId();
    }

    /**
     * Shared by start, stop, restart and the start-date picker. A list result is searched for the
     * entry with the same plan id; on a match the host is updated and the mark released, while
     * with no match nothing changes and the mark stays set. onObjectsChanged only rebinds and
     * keeps the mark.
     */
    public DBPlansProvider.PlansLoadCallback getPlansLoadCallback(final Plan plan) {
        return new DBPlansProvider.PlansLoadCallback() {
            @Override
            public void onUserPlanListChanged(List<Plan> result, boolean stillLoading) {
                for (Plan item : result) {
                    if (item.getPlanId() == plan.getPlanId()) {
                        performUpdate(item);
                        removePlanInUpdate(item);
                        break;
                    }
                }
            }

            @Override
            public void onDefaultListChanged(List<Plan> result, boolean stillLoading) {
                for (Plan item : result) {
                    if (item.getPlanId() == plan.getPlanId()) {
                        performUpdate(item);
                        removePlanInUpdate(item);
                        break;
                    }
                }
            }

            // Outcomes with no new plan object rebind from the current mPlan. No change and an
            // error also release the in-update mark, so the button takes taps again.
            @Override
            public void onNothingChanged(boolean stillLoading) {
                bind();
                removePlanInUpdate(plan);
            }

            @Override
            public void onError(String errorDescription, Throwable ex, boolean stillLoading) {
                bind();
                removePlanInUpdate(plan);
            }

            @Override
            public void onObjectsChanged() {
                bind();
            }

        };
    }

    /**
     * Stop sets the in-update mark right after the stop request is issued; delete sets no mark
     * because the screen closes once the delete succeeds.
     */
    @Override
    public void onConfirm(int requestId, Plan param) {
        switch (requestId) {
            case REQUEST_DELETE:
                deletePlanConfirmed(param);
                break;
            case REQUEST_STOP:
                confirmStop(param);
                setPlanInUpdate(param);
                break;
            default:
                break;
        }
    }

    /**
     * The stop result arrives through the shared callback, which updates the host and releases the
     * mark.
     */
    protected void confirmStop(Plan plan) {
        DBPlansProvider plansProvider = getPlansProvider();
        final DBPlansProvider.PlansLoadCallback callback = getPlansLoadCallback(plan);
        plansProvider.stopPlan(plan, callback);
    }

    /**
     * No request id is handled, so cancelling a stop leaves the mark unset and the button usable.
     */
    @Override
    public void onCancel(int requestId, Plan param) {
        switch (requestId) {
            default:
                //no op yet
        }
    }

    /**
     * Does nothing once detached. It forwards the plan, which may be null from checkForRestart, to
     * the activity and the state button; mPlan itself is not changed here.
     */
    protected void performUpdate(Plan plan) {
        final PlanDetailsActivity activity = (PlanDetailsActivity) getActivity();
        if (activity != null) {
            activity.performPlanUpdate(plan);
            mPlanStateButton.setPlan(plan);
        }
    }

    /**
     * The current plan rides along as the dialog param and comes back in onConfirm with
     * REQUEST_DELETE.
     */
    @Click(R.id.trash)
    protected void onTrashClicked() {
        final BaseConfirmationDialog confirmationDialog = BaseConfirmationDialog_.builder()
                .titleId(R.string.confirm_delete_title)
                .messageId(R.string.plan_delete_confirm)
                .param(getPlan())
                .requestId(REQUEST_DELETE)
                .build();
        confirmationDialog.show(getChildFragmentManager(), DIALOG_CONFIRM);
    }


    /**
     * Every success outcome leaves the screen through moveUp if the fragment is still attached; an
     * error shows its description as a toast and keeps the screen open.
     */
    private void deletePlanConfirmed(Plan plan) {
        getPlansProvider().deletePlan(plan, new DBPlansProvider.PlansLoadCallback() {
            @Override
            public void onUserPlanListChanged(List<Plan> result, boolean stillLoading) {
                BaseActivity baseActivity = getBaseActivity();
                if (baseActivity != null) {
                    baseActivity.moveUp();
                }
            }

            @Override
            public void onDefaultListChanged(List<Plan> result, boolean stillLoading) {
                BaseActivity baseActivity = getBaseActivity();
                if (baseActivity != null) {
                    baseActivity.moveUp();
                }
            }

            @Override
            public void onNothingChanged(boolean stillLoading) {
                BaseActivity baseActivity = getBaseActivity();
                if (baseActivity != null) {
                    baseActivity.moveUp();
                }
            }

            @Override
            public void onError(String errorDescription, Throwable ex, boolean stillLoading) {
                showToast(errorDescription);
            }

            @Override
            public void onObjectsChanged() {

                BaseActivity baseActivity = getBaseActivity();
                if (baseActivity != null) {
                    baseActivity.moveUp();
                }
            }
        });
    }

    /**
     * Logs the share click with the plan id, then starts whatever intent the share helper builds
     * for the plan.
     */
    @Click(R.id.share)
    protected void onShareClicked() {
        TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.CLICK_SHARE, getPlan().getPlanId());
        Intent intent = getShareHelper().createShareIntent(getPlan());
        startActivity(intent);
    }

    public WebView getDescr() {
        return mDescr;
    }

    /**
     * The image loader library's process-wide singleton.
     */
    protected ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public ImageHelper getImageHelper() {
        return mImageHelper;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getEventsCounterView() {
        return mEventsCounterView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public DetailedPlanProgress getDetailedPlanProgressView() {
        return mDetailedPlanProgressView;
    }

    public ShareHelper getShareHelper() {
        return mShareHelper;
    }

    public View getSync() {
        return mSync;
    }

    public DBPlansProvider getPlansProvider() {
        return mPlansProvider;
    }

    @Override
    public AppRestService getRestService() {
        return mRestService;
    }

    public DBEventsProvider getEventsProvider() {
        return mEventsProvider;
    }

    public View getBottomBar() {
        return mBottomBar;
    }

    public View getTrash() {
        return mTrash;
    }

    public View getShareView() {
        return mShareView;
    }

    public View getLikeView() {
        return mLikeView;
    }

    public View getExpand() {
        return mExpand;
    }

    public View getCollapse() {
        return mCollapse;
    }

    public Plan getPlan() {
        return mPlan;
    }

    public void setPlan(Plan plan) {
        this.mPlan = plan;
        bind();
    }
}
