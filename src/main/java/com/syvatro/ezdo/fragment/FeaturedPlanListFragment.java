/*
 * Lists the default (featured) plans, using the base plan list and its adapter. Two callback types
 * are supplied to the base class. MyPlansLoadCallback handles a full list load by sorting the
 * plans and switching between the loading, bottom-progress and empty views. PlanUpdateCallback
 * handles an update of a single plan: it removes that plan from the updating list in most of its
 * callbacks, and when the user's own plan list changes it asks the MyPlansActivity host to refresh
 * that tab.
 */
package com.syvatro.ezdo.fragment;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.MyPlansActivity;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_plan_list)
public class FeaturedPlanListFragment extends BasePlanListFragment {

    private class MyPlansLoadCallback implements DBPlansProvider.PlansLoadCallback {

        @Override
        public void onUserPlanListChanged(List<Plan> result, boolean stillUpdating) {

        }

        @Override
        public void onDefaultListChanged(List<Plan> result, boolean stillUpdating) {
            Log.i(TAG, "onPlanListChanged " + stillUpdating);
            setBusy(false);
            if (result != null) {
                // A null or empty result leaves the loading view up while updates continue.
                if (!result.isEmpty()) {
                    hideLoading();
                }

                // The plans are sorted on a copy, so the provider's list is left as it was.
                List<Plan> data = new ArrayList<>(result);
                Collections.sort(data);
                // The bottom progress shows only while more updates are coming and the list
                // already has rows.
                boolean showBottomProgress = stillUpdating && !result.isEmpty();
                showBottomProgress(showBottomProgress);
                getAdapter().setData(data);
            }
            // The empty view appears only when updating has finished and there are no plans. For
            // example, an empty result with stillUpdating set to true keeps the empty view hidden
            // and leaves the loading view showing.
            if (!stillUpdating && (result == null || result.isEmpty())) {
                hideLoading();
                showEmpty();
            } else {
                hideEmpty();
            }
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
            getAdapter().notifyDataSetChanged();
            setBusy(false);
        }
    }

    /**
     * Every callback except onUserPlanListChanged takes the plan out of the updating list once its
     * update has ended.
     */
    private class PlanUpdateCallback extends MyPlansLoadCallback {
        private final Plan mPlan;

        PlanUpdateCallback(Plan plan) {
            mPlan = plan;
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

        @Override
        public void onUserPlanListChanged(List<Plan> result, boolean stillUpdating) {
            super.onUserPlanListChanged(result, stillUpdating);
            // The host must be a MyPlansActivity for this cast to work. The refresh is asked for
            // only while the fragment is attached.
            showToast(R.string.f_futured_check_your_tab);
            MyPlansActivity activity = (MyPlansActivity) getActivity();
            if (activity != null) {
                activity.performMyPlansUpdate();
            }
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
    }

    @Override
    protected DBPlansProvider.PlansLoadCallback createPlanUpdateCallback(Plan plan) {
        return new PlanUpdateCallback(plan);
    }

    @Override
    protected DBPlansProvider.PlansLoadCallback createMyPlansLoadCallback() {
        return new MyPlansLoadCallback();
    }
}
