/*
 * Supplies BasePlanListFragment with its own callbacks. createMyPlansLoadCallback returns a
 * MyPlansLoadCallback, which updates the adapter and the loading, empty and bottom-progress views.
 * createPlanUpdateCallback wraps a single plan so that plan leaves the updating list whatever the
 * outcome. When a user list arrives, restartFinishedPlans asks the plans provider to restart plans
 * that qualify, and marks each one as updating first. mCanPerformRestart gates all restarts and is
 * set from outside through setCanPerformRestart.
 */
package com.syvatro.ezdo.fragment;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * Lists the user's own plans, refreshed on every resume. Changes to the featured list are ignored
 * here. While restarts are allowed (the host is in the foreground), a finished auto-restart plan
 * is restarted when the list arrives.
 */
@EFragment(R.layout.fragment_plan_list)
public class MyPlanListFragment extends BasePlanListFragment {

    /**
     * This defaults to false, so no restart happens until setCanPerformRestart(true) is called.
     */
    private boolean mCanPerformRestart;

    private class MyPlansLoadCallback implements DBPlansProvider.PlansLoadCallback {

        /**
         * Same handling as the featured list's default-list change, for the user's list.
         */
        @Override
        public void onUserPlanListChanged(List<Plan> result, boolean stillUpdating) {
            Log.i(TAG, "onUserPlanListChanged " + stillUpdating);
            setBusy(false);
            if (result != null) {
                if (!result.isEmpty()) {
                    hideLoading();
                }
                // Sorting a copy leaves the caller's list untouched; the order comes from Plan's
                // natural ordering.
                List<Plan> data = new ArrayList<>(result);
                Collections.sort(data);
                // The bottom progress shows only while more data is coming and something is
                // already listed; for example, stillUpdating true with 0 plans keeps it hidden.
                showBottomProgress(stillUpdating && !result.isEmpty());
                getAdapter().setData(data);
                restartFinishedPlans(data);
            }
            // The empty state appears only when loading is final and nothing arrived. A null or
            // empty result while still updating takes the else branch and hides it.
            if (!stillUpdating && (result == null || result.isEmpty())) {
                hideLoading();
                showEmpty();
            } else {
                hideEmpty();
            }
        }

        @Override
        public void onDefaultListChanged(List<Plan> result, boolean stillUpdating) {

        }

        @Override
        public void onNothingChanged(boolean stillUpdating) {
            Log.i(TAG, "onNothingChanged" + stillUpdating);
            hideLoading();
            setBusy(false);
            showBottomProgress(stillUpdating);
        }

        @Override
        public void onError(String message, Throwable e, boolean stillUpdating) {
            hideLoading();
            setBusy(false);
            showToast(message);
            showBottomProgress(stillUpdating);
        }

        @Override
        public void onObjectsChanged() {
            Log.i(TAG, "onObjectsChanged");
            // Here the objects changed in place, so the adapter is only redrawn and no new data is
            // set.
            getAdapter().notifyDataSetChanged();
            setBusy(false);
        }
    }

    /**
     * Callback for updating a single plan: every outcome removes the plan from the updating list.
     */
    private class PlanUpdateCallback extends MyPlansLoadCallback {
        private final Plan mPlan;

        PlanUpdateCallback(Plan plan) {
            mPlan = plan;
        }

        @Override
        public void onUserPlanListChanged(List<Plan> result, boolean stillUpdating) {
            super.onUserPlanListChanged(result, stillUpdating);
            // Removal happens after the parent's handling. While the parent's restartFinishedPlans
            // runs, this plan still counts as updating and is not restarted again.
            removePlaneFromUpdatingList(mPlan);
        }

        @Override
        public void onDefaultListChanged(List<Plan> result, boolean stillUpdating) {
            super.onDefaultListChanged(result, stillUpdating);
            removePlaneFromUpdatingList(mPlan);
        }

        @Override
        public void onNothingChanged(boolean stillUpdating) {
            super.onNothingChanged(stillUpdating);
            removePlaneFromUpdatingList(mPlan);
        }

        @Override
        public void onError(String message, Throwable e, boolean stillUpdating) {
            super.onError(message, e, stillUpdating);
            removePlaneFromUpdatingList(mPlan);
        }

        @Override
        public void onObjectsChanged() {
            super.onObjectsChanged();
            removePlaneFromUpdatingList(mPlan);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including the first, starts a refresh.
        performRefresh();
    }

    private void restartFinishedPlans(List<Plan> plans) {
        if (!isCanPerformRestart()) {
            return;
        }
        for (Plan plan : plans) {
            // A plan qualifies only if it is auto-restart, finished, not stopped and not already
            // updating, and the provider is not mid-restart. isRestarting is re-read for every
            // plan, so if one restartPlan call sets it, later plans in the same pass wait for a
            // later list.
            if (plan.isAutoRestart() && plan.isFinished() && !plan.isStopped()
                    && !isPlanUpdating(plan) && !getPlansProvider().isRestarting()) {
                // The plan is marked before the call, so any callback for it during restartPlan
                // already sees it as updating.
                addPlanToUpdatingList(plan);
                getPlansProvider().restartPlan(plan, 0, createPlanUpdateCallback(plan));
            }
        }
    }

    public boolean isCanPerformRestart() {
        return mCanPerformRestart;
    }

    public void setCanPerformRestart(boolean canPerformRestart) {
        mCanPerformRestart = canPerformRestart;
    }

    @Override
    protected DBPlansProvider.PlansLoadCallback createPlanUpdateCallback(Plan plan) {
        // Each call gets its own callback bound to that plan, so concurrent restarts remove the
        // right plan.
        return new PlanUpdateCallback(plan);
    }

    @Override
    protected DBPlansProvider.PlansLoadCallback createMyPlansLoadCallback() {
        return new MyPlansLoadCallback();
    }
}
