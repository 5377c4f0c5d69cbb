/*
 * Shared logic for plan-list screens. After the views are bound, initList hands the adapter its
 * four row-button listeners and links the progress view. Every plan change goes to DBPlansProvider
 * with a new callback from createPlanUpdateCallback, after the plan's id is added to
 * mUpdatingPlanIds. Stop and delete first pass through a BaseConfirmationDialog on the child
 * manager, which answers via onConfirm with the requestId. performRefresh uses mBusy so only one
 * load starts; nothing in this class sets it back to false, so that is left to a setBusy(false)
 * call.
 */
package com.syvatro.ezdo.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.BaseActivity;
import com.syvatro.ezdo.activity.PlanDetailsActivity_;
import com.syvatro.ezdo.adapter.PlanAdapter;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.OnBackPressedListener;
import com.syvatro.ezdo.util.ShareHelper;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.widget.PopupRatio;
import com.syvatro.ezdo.widget.PopupRatio_;
import com.syvatro.ezdo.widget.extra.TypedClickListener;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * A list of plans (fragment_plan_list) loaded through DBPlansProvider. Subclasses supply the
 * callbacks that pick their list out of the provider's results. Row buttons start, restart or stop,
 * rate, share and delete a plan; a plan is "updating" from such a request until its callback
 * removes it, and taps on it are ignored meanwhile. A row tap opens the plan's details.
 */
@EFragment
public abstract class BasePlanListFragment extends BaseFragment implements BaseConfirmationDialog.ConfirmationListener<Plan> {

    /**
     * One tag for every dialog shown on the child manager, the start-date dialog included.
     */
    public static final String DIALOG_CONFIRM = "confirm";
    /**
     * Read by PlanDetailsActivity and PlanDetailsFragment to track the way back to My plans.
     */
    public static final String PARENT_ACTIVITY = "parentActivity";
    public static final String MY_PLANS = "MyPlans";

    /**
     * Sent through the confirmation dialog and back to onConfirm, where they choose stop or
     * delete.
     */
    private static final int REQUEST_STOP = 1;
    private static final int REQUEST_DELETE = 2;

    @ViewById(R.id.list)
    protected ListView mList;
    @ViewById(R.id.progress)
    protected View mProgress;
    @ViewById(R.id.empty)
    protected View mEmpty;
    @ViewById(R.id.bottom_progress)
    protected View mBottomProgress;

    @Bean
    protected PlanAdapter mAdapter;
    @Bean
    protected DBPlansProvider mPlansProvider;
    @Bean
    protected ShareHelper mShareHelper;

    private boolean mBusy;
    /**
     * Keyed by plan id, so a different Plan instance with the same id counts as updating.
     */
    private final Set<Long> mUpdatingPlanIds = new HashSet<Long>();

    /**
     * Called once per request, so each request gets its own callback tied to that plan.
     */
    protected abstract DBPlansProvider.PlansLoadCallback createPlanUpdateCallback(Plan plan);

    protected abstract DBPlansProvider.PlansLoadCallback createMyPlansLoadCallback();

    private final TypedClickListener<Plan> mPlayClickListener = new TypedClickListener<Plan>() {
        @Override
        public void onClick(View v, final Plan plan) {
            // The null check comes first because isPlanUpdating reads plan.getPlanId().
            if (plan == null || isPlanUpdating(plan)) {
                return;
            }
            // The same three cases as on the details screen: start, restart from a chosen date,
            // or stop after confirmation.
            if (!plan.hasStartDate()) {
                // Marked before the request so a second tap while it runs is ignored.
                addPlanToUpdatingList(plan);
                getPlansProvider().startPlan(plan, createPlanUpdateCallback(plan));
            } else if (plan.isFinished() || plan.isStopped()) {
                addPlanToUpdatingList(plan);
                // The plan stays marked while the date dialog is open; back unmarks it, and
                // otherwise the callback handed to the dialog is the remaining place to unmark it.
                ChooseStartDateFragment startDateFragment = ChooseStartDateFragment_.builder().planId(plan.getUsersPlanId()).build();
                startDateFragment.setCallback(createPlanUpdateCallback(plan));
                startDateFragment.setOnBackPressedListener(new OnBackPressedListener() {
                    @Override
                    public void doBack() {
                        removePlaneFromUpdatingList(plan);
                    }
                });
                startDateFragment.show(getChildFragmentManager(), DIALOG_CONFIRM);
            } else {
                // No mark yet: marking waits for onConfirm, so dismissing this dialog leaves the
                // plan tappable.
                BaseConfirmationDialog_.builder()
                        .titleId(R.string.confirm_stop_title)
                        .messageId(R.string.confirm_stop_text)
                        .param(plan)
                        .requestId(REQUEST_STOP)
                        .build().show(getChildFragmentManager(), DIALOG_CONFIRM);
            }
        }
    };

    private final TypedClickListener<Plan> mDeleteClickListener = new TypedClickListener<Plan>() {
        @Override
        public void onClick(View v, Plan plan) {
            if (plan != null && !isPlanUpdating(plan)) {
                BaseConfirmationDialog_.builder()
                        .titleId(R.string.confirm_delete_title)
                        .messageId(R.string.plan_delete_confirm)
                        .param(plan)
                        .requestId(REQUEST_DELETE)
                        .build().show(getChildFragmentManager(), DIALOG_CONFIRM);
            }
        }
    };

    private final TypedClickListener<Plan> mShareClickListener = new TypedClickListener<Plan>() {
        @Override
        public void onClick(View v, Plan plan) {
            if (plan != null) {
                // Unlike the other buttons, sharing is not blocked while the plan is updating.
                TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.CLICK_SHARE, plan.getPlanId());
                startActivity(getShareHelper().createShareIntent(plan));
            }
        }
    };

    /**
     * Opens the rating popup above the button; the rate is sent when it closes with a value.
     */
    private final TypedClickListener<Plan> mLikeClickListener = new TypedClickListener<Plan>() {
        @Override
        public void onClick(View v, final Plan plan) {
            if (plan == null || isPlanUpdating(plan)) {
                return;
            }
            final PopupRatio popupView = PopupRatio_.build(getActivity());
            // Seeds the popup with the current rate; getRatio is read back on dismiss.
            popupView.setRatio(plan.getUserRate());
            PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // On older Android versions, PopupWindow ignores outside touches without a background,
            // so this lets a tap outside dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal lands here; a ratio of 0 sends nothing. Example: picking 4
                    // sets the plan's rate to 4 locally, then marks the plan and sends 4.
                    int ratio = popupView.getRatio();
                    if (ratio > 0) {
                        plan.setUserRate(ratio);
                        addPlanToUpdatingList(plan);
                        getPlansProvider().ratePlan(plan, ratio, createPlanUpdateCallback(plan));
                    }
                }
            });
            // The popup's top goes at the button's bottom plus this offset; for a 40 px button
            // that is 80 px up, so the popup's top sits 40 px above the button's top.
            popupWindow.showAsDropDown(v, 0, -v.getMeasuredHeight() * 2);
        }
    };

    @AfterViews
    protected void initList() {
        // Linked and applied here, so a showLoading called before the views existed takes effect
        // now.
        setProgressView(mProgress);
        updateBusyStateInner();
        PlanAdapter adapter = getAdapter();
        adapter.setPlayClickListener(mPlayClickListener);
        adapter.setLikeClickListener(mLikeClickListener);
        adapter.setShareClickListener(mShareClickListener);
        adapter.setDeleteClickListener(mDeleteClickListener);
        mList.setAdapter(adapter);
    }

    /**
     * Reads both plan databases, then syncs with the server; the subclass callback hears each
     * step. A call while a load runs is dropped.
     */
    public void performRefresh() {
        if (!isBusy()) {
            setBusy(true);
            // The full-screen progress shows only for an empty list; rows already shown stay
            // visible during a reload.
            if (getAdapter().getCount() == 0) {
                showLoading();
            }
            getPlansProvider().getPlanList(true, createMyPlansLoadCallback());
        }
    }

    @ItemClick(R.id.list)
    protected void onPlanClicked(Plan plan) {
        if (plan != null) {
            // PARENT_ACTIVITY tells the details screen it was opened from My plans.
            PlanDetailsActivity_.intent(this).plan(plan).extra(PARENT_ACTIVITY, MY_PLANS).start();
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.animateActivityFromRight();
            }
        }
    }

    @Override
    public void onConfirm(int requestId, Plan plan) {
        switch (requestId) {
            case REQUEST_STOP:
                addPlanToUpdatingList(plan);
                getPlansProvider().stopPlan(plan, createPlanUpdateCallback(plan));
                break;
            case REQUEST_DELETE:
                addPlanToUpdatingList(plan);
                getPlansProvider().deletePlan(plan, createPlanUpdateCallback(plan));
                break;
            // Any other request id is ignored.
            default:
                break;
        }
    }

    @Override
    public void onCancel(int requestId, Plan plan) {
    }

    /**
     * Expects a non-null plan, since it calls getPlanId directly.
     */
    protected boolean isPlanUpdating(Plan plan) {
        return mUpdatingPlanIds.contains(plan.getPlanId());
    }

    protected void addPlanToUpdatingList(Plan plan) {
        mUpdatingPlanIds.add(plan.getPlanId());
    }

    /**
     * Removing an id that is not in the set does nothing.
     */
    protected void removePlaneFromUpdatingList(Plan plan) {
        mUpdatingPlanIds.remove(plan.getPlanId());
    }

    public boolean isBusy() {
        return mBusy;
    }

    /**
     * Protected so a subclass, such as its load callback, can reset it and let performRefresh run
     * again.
     */
    protected void setBusy(boolean busy) {
        mBusy = busy;
    }

    /**
     * The views may be gone when a late callback arrives, so these check them first.
     */
    protected void showBottomProgress(boolean show) {
        if (mBottomProgress != null) {
            mBottomProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void showEmpty() {
        if (mEmpty != null) {
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEmpty() {
        if (mEmpty != null) {
            mEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Accessors rather than direct field reads, so a subclass can supply its own instances.
     */
    protected PlanAdapter getAdapter() {
        return mAdapter;
    }

    protected DBPlansProvider getPlansProvider() {
        return mPlansProvider;
    }

    protected ShareHelper getShareHelper() {
        return mShareHelper;
    }
}
