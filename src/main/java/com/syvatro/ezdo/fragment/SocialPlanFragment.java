/*
 * Loads a plan's social feed through the provider and shows it in a list, with a progress
 * indicator while waiting and an empty view when the feed has no items. A refresh is requested
 * right after injection and again on every resume. A busy flag lets only one request run at a
 * time, so a resume that arrives while the first request is pending does nothing. The provider's
 * callback clears the flag, hides loading, and then either hands the items to the adapter, shows
 * the empty view or shows a toast.
 */
package com.syvatro.ezdo.fragment;

import android.view.View;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.SocialPlanAdapter;
import com.syvatro.ezdo.model.ResultSocialFeedPlan;
import com.syvatro.ezdo.model.SocialPlanItems;
import com.syvatro.ezdo.provider.SocialProvider;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_social_plan)
public class SocialPlanFragment extends BaseFragment {

    /**
     * Plan whose feed is requested; it is supplied as a fragment argument and read by every
     * refresh.
     */
    @FragmentArg
    protected long PlanId;

    @ViewById(R.id.list)
    protected ListView mList;
    @ViewById(R.id.progress)
    protected View mProgress;
    @ViewById(R.id.empty)
    protected View mEmpty;

    @Bean
    protected SocialPlanAdapter mAdapter;

    @Bean
    protected SocialProvider mSocialProvider;

    private boolean mDone;
    /**
     * True from the moment a request is issued until its callback runs, on success or failure; it
     * guards onRefreshStarted against overlapping requests.
     */
    private boolean mBusy;

    @Override
    public void onResume() {
        super.onResume();
        onRefreshStarted(null);
    }

    /**
     * The view argument is not read: onResume passes null and load passes the list. If a request
     * is already in flight, the call returns without queuing another.
     */
    public void onRefreshStarted(View view) {
        if (!isBusy()) {
            setBusy(true);
            getSocialProvider().getPlanSocialUpdates(getPlanId(), new SocialProvider.SocialPlanUpdateCallback() {
                @Override
                public void onSuccess(ResultSocialFeedPlan result) {
                    // The flag is cleared before any view work, so the next resume can request
                    // again.
                    setBusy(false);
                    hideLoading();
                    // A null result counts as an unknown error, while a result whose items are
                    // null or empty is a valid but empty feed.
                    if (result != null) {
                        SocialPlanItems items = result.getItems();
                        if (items != null && !items.isEmpty()) {
                            getAdapter().setData(items);
                            hideEmpty();
                        } else {
                            showEmpty();
                        }
                    } else {
                        showToast(R.string.error_unknown);
                    }
                }

                @Override
                public void onFail(String error, Throwable e) {
                    // Failure also clears the busy flag, so the next resume retries; the
                    // provider's error text is shown as it arrives.
                    setBusy(false);
                    showToast(error);
                    hideLoading();
                }
            });
        }
    }

    public boolean isDone() {
        return mDone;
    }

    public void setDone(boolean done) {
        mDone = done;
    }

    public boolean isBusy() {
        return mBusy;
    }

    private void setBusy(boolean busy) {
        mBusy = busy;
    }

    public long getPlanId() {
        return PlanId;
    }

    public void setPlanId(long planId) {
        PlanId = planId;
    }

    public ListView getList() {
        return mList;
    }

    public View getProgress() {
        return mProgress;
    }

    public View getEmpty() {
        return mEmpty;
    }

    private void hideEmpty() {
        getEmpty().setVisibility(View.GONE);
    }

    private void showEmpty() {
        getEmpty().setVisibility(View.VISIBLE);
    }

    public SocialPlanAdapter getAdapter() {
        return mAdapter;
    }

    public SocialProvider getSocialProvider() {
        return mSocialProvider;
    }

    /**
     * Runs once beans and arguments are injected, so the request can start before the views exist.
     * While it is pending, the busy flag makes the first onResume skip its own request.
     */
    @AfterInject
    protected void load() {
        onRefreshStarted(getList());
    }

    @AfterViews
    protected void updateBusyState() {
        setProgressView(getProgress());
        updateBusyStateInner();
    }

    /**
     * The spinner is shown only when the adapter holds no rows yet, so a feed that is already
     * loaded is not covered by it.
     */
    @AfterViews
    protected void initViews() {
        SocialPlanAdapter adapter = getAdapter();
        ListView list = getList();
        list.setAdapter(adapter);

        if (getAdapter().getCount() == 0) {
            showLoading();
        }
    }

}
