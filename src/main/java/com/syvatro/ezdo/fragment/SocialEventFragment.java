/*
 * Requests social updates for the plan and event ids from the provider and shows them in a list,
 * or an empty view when none come back. A request starts from load during onCreate and again on
 * each onResume. mBusy is cleared in both callbacks, so a refresh that arrives while a request is
 * pending does nothing. The view hooks hand the progress view to the base class and attach the
 * adapter to the list.
 */
package com.syvatro.ezdo.fragment;

import android.view.View;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.SocialEventAdapter;
import com.syvatro.ezdo.model.ResultSocialFeedEvent;
import com.syvatro.ezdo.model.SocialEventItems;
import com.syvatro.ezdo.provider.SocialProvider;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the friends' updates for one event of a plan, refreshed on every resume. mBusy keeps at
 * most one request in flight.
 */
@EFragment(R.layout.fragment_social_event)
public class SocialEventFragment extends BaseFragment {

    /**
     * Stays at the long default 0 unless the argument or setPlanId sets it.
     */
    @FragmentArg
    protected long PlanId;

    @FragmentArg
    protected long EventId;

    @ViewById(R.id.list)
    protected ListView mList;
    @ViewById(R.id.progress)
    protected View mProgress;
    @ViewById(R.id.empty)
    protected View mEmpty;

    @Bean
    protected SocialEventAdapter mAdapter;

    @Bean
    protected SocialProvider mSocialProvider;

    /**
     * True from the moment a request is sent until either callback runs.
     */
    private boolean mBusy;

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * A call made while busy is dropped. The empty view is touched only once views exist.
     */
    public void refresh() {
        if (!mBusy) {
            mBusy = true;
            // The ids are read at call time, so a setter call made before the next refresh changes
            // what is requested.
            mSocialProvider.getEventSocialUpdates(getPlanId(), getEventId(), new SocialProvider.SocialEventUpdateCallback() {
                @Override
                public void onSuccess(ResultSocialFeedEvent result) {
                    mBusy = false;
                    hideLoading();
                    if (result != null) {
                        SocialEventItems items = result.getItems();
                        // A non-null result with null or empty items shows the empty view and
                        // leaves the adapter's current data as it is.
                        if (items != null && !items.isEmpty()) {
                            mAdapter.setData(items);
                            setEmptyVisible(false);
                        } else {
                            setEmptyVisible(true);
                        }
                    } else {
                        // A null result gets a generic error toast and changes neither the list
                        // nor the empty view.
                        showToast(R.string.error_unknown);
                    }
                }

                @Override
                public void onFail(String message, Throwable throwable) {
                    mBusy = false;
                    showToast(message);
                    hideLoading();
                }
            });
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (mEmpty != null) {
            // GONE rather than INVISIBLE, so the hidden empty view takes no layout space.
            mEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public long getPlanId() {
        return PlanId;
    }

    public void setPlanId(long planId) {
        PlanId = planId;
    }

    public long getEventId() {
        return EventId;
    }

    public void setEventId(long eventId) {
        EventId = eventId;
    }

    @AfterInject
    protected void load() {
        // Runs from onCreate, before any view exists, so the first request has already started
        // when the views are bound.
        refresh();
    }

    @AfterViews
    protected void updateBusyState() {
        // Registers the progress view with the base class before updateBusyStateInner runs.
        setProgressView(mProgress);
        updateBusyStateInner();
    }

    @AfterViews
    protected void initViews() {
        mList.setAdapter(mAdapter);
        // Loading shows only while the adapter is empty, so a view rebuilt after data arrived goes
        // straight to the list.
        if (mAdapter.getCount() == 0) {
            showLoading();
        }
    }

}
