/*
 * Shows the events of one plan in a list and handles the actions a user can take on them.
 * loadEvents clears the current data, sets the busy flag, and starts two requests at the same
 * time: the events from DBEventsProvider, and the comment counts from the REST service. Each reply
 * goes to onDataLoaded. onDataLoaded sorts the events as soon as they arrive, and it merges the
 * counts into them once both replies are in, which is also when it clears the busy flag. The row
 * buttons reach the TypedClickListener fields through the adapter. Menu actions come back through
 * EventActionHelper to the on...Clicked callbacks, and these call the provider and reload on
 * success.
 */
package com.syvatro.ezdo.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.BaseActivity;
import com.syvatro.ezdo.activity.CommentsListActivity_;
import com.syvatro.ezdo.activity.EventDetailsActivity_;
import com.syvatro.ezdo.activity.PlanDetailsActivity;
import com.syvatro.ezdo.adapter.EventsAdapter;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.EventCommentsInfo;
import com.syvatro.ezdo.model.EventCommentsInfoList;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.util.DialogHelper;
import com.syvatro.ezdo.util.EventActionHelper;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.ShareHelper;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.widget.extra.TypedClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Trace;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_events_list)
public class EventsListFragment extends BaseFragment implements EventActionHelper.EventActionListener {

    @ViewById(R.id.list)
    protected ListView mList;
    @ViewById(R.id.progress)
    protected View mProgress;
    @Bean
    protected EventsAdapter mAdapter;
    @Bean
    protected DBEventsProvider mEventsProvider;
    @Bean
    protected EventActionHelper mEventActionHelper;
    @Bean
    protected ShareHelper mShareHelper;
    /**
     * Set to null at the start of each load. The merge in onDataLoaded runs only once both this
     * and mEventsInfo are non-null again.
     */
    private List<Event> mData;
    private List<EventCommentsInfo> mEventsInfo;
    /**
     * True from the start of a load until both replies are merged or the events request fails.
     * While it is true, loadEvents does nothing.
     */
    private boolean mBusy;
    private Plan mPlan;
    public static final String DIALOG_MOVE = "move";
    public static final String DIALOG_COMMENT = "comment";
    private TypedClickListener<Event> mMoreClickListener = new TypedClickListener<Event>() {

        @Override
        public void onClick(View v, Event data) {
            getEventActionHelper().openMenu(data, v);
        }
    };
    private TypedClickListener<Event> mMoveClickListener = new TypedClickListener<Event>() {
        @Override
        public void onClick(View v, Event data) {
            // Only events that lie in the future and have no fixed date can be moved. A tap on the
            // move button of any other event does nothing.
            if (data.getState() == Event.State.InFuture && !data.hasFixedDate()) {
                // Attaches the fragment's current plan to the event before it is handed on.
                data.setParentPlan(getPlan());
                onMoveClicked(data);
            }
        }
    };

    private TypedClickListener<Event> mDismissClickListener = new TypedClickListener<Event>() {
        @Override
        public void onClick(View v, final Event data) {
            data.setParentPlan(getPlan());
            onDismissClicked(v, data);
        }
    };

    private TypedClickListener<Event> mShareClickListener = new TypedClickListener<Event>() {
        @Override
        public void onClick(View v, final Event data) {
            TrackingEvents.sendEvent(v.getContext(), TrackingEvents.EventType.CLICK_SHARE, data.getPlanId(), data.getEventId());
            Intent share = getShareHelper().createShareIntent(data);
            startActivity(share);
        }
    };

    private TypedClickListener<Event> mCommentsCounterClickListener = new TypedClickListener<Event>() {
        @Override
        public void onClick(View v, final Event data) {
            // A null row item is ignored, so no activity is started.
            if (data != null) {
                CommentsListActivity_.intent(EventsListFragment.this)
                        .eventId(data.getEventId()).isDone(data.isFinished()).start();
                BaseActivity baseActivity = getBaseActivity();
                if (baseActivity != null) {
                    baseActivity.animateActivityFromRight();
                }
            }
        }
    };

    private View getProgress() {
        return mProgress;
    }

    @AfterViews
    protected void updateBusyState() {
        // Runs once the views are bound, giving the progress view to the base class before the
        // busy state is applied.
        setProgressView(getProgress());
        updateBusyStateInner();
    }


    public Plan getPlan() {
        return mPlan;
    }

    public void setPlan(Plan plan) {
        mPlan = plan;
        // The provider bean is null until injection. A plan set before then is loaded by the
        // @AfterInject call to loadEvents. While a load is running, the call is skipped because of
        // the busy check.
        if (getEventsProvider() != null) {
            loadEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show up here.
        loadEvents();
    }

    public boolean isBusy() {
        return mBusy;
    }

    private void setBusy(boolean busy) {
        mBusy = busy;
    }

    @Override
    public void onDoneClicked(final Event event) {
        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.finishEvent(getPlan(), event, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                // Reloads the list and then opens the comment dialog for the finished event that
                // the provider returned.
                loadEvents();
                onCommentClicked(result);
            }

            @Override
            public void onError(String text, Throwable e) {
                Log.w(TAG, text, e);
                DialogHelper.showErrorMessage(getActivity(), text);
            }
        });
        // Tracked as soon as the request is sent, without waiting for its result.
        TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.EVENT_DONE, event.getPlanId(), event.getEventId());
    }

    @Override
    public void onMoveClicked(final Event event) {
        // The dialog is keyed by the user-specific plan and event ids, not by getPlanId and
        // getEventId.
        final MoveEventFragment eventFragment = MoveEventFragment_
                .builder()
                .planId(event.getUsersPlanId())
                .eventId(event.getUsersEventId())
                .build();

        eventFragment.setOnEventUpdateListener(new MoveEventFragment.EventUpdate() {
            @Override
            public void onEventUpdated(Event event) {
                // After a move, only the rows are redrawn. Nothing is reloaded from the provider.
                getAdapter().notifyDataSetChanged();
            }
        });

        eventFragment.show(getFragmentManager(), DIALOG_MOVE);
    }

    @Override
    public void onUndoneClicked(final Event event) {
        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.unfinishEvent(getPlan(), event, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                loadEvents();
            }

            @Override
            public void onError(String text, Throwable e) {
                Log.w(TAG, text, e);
                showToast(text);
            }
        });
    }

    protected void onDismissClicked(View v, final Event event) {
        // Works as a toggle: a dismissed event is restored, and any other event is dismissed.
        if (event.isDismissed()) {
            onUndismissClicked(event);
        } else {
            onDismissClicked(event);
        }
    }

    /**
     * On success this refreshes the host page and the list, then calls onResume on the
     * PlanDetailsFragment at R.id.details, when the fragment is still attached and one is there.
     */
    @Override
    public void onDismissClicked(final Event event) {
        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.dismissEvent(event, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                updatePage();
                loadEvents();
                showToast(R.string.event_marked_dismissed);
                FragmentManager fragmentManager = getFragmentManager();
                PlanDetailsFragment planDetails = fragmentManager == null ? null : (PlanDetailsFragment) fragmentManager.findFragmentById(R.id.details);
                if (planDetails != null) {
                    planDetails.onResume();
                }
            }

            @Override
            public void onError(String text, Throwable e) {
                Log.w(TAG, text, e);
                DialogHelper.showErrorMessage(getActivity(), text);
            }
        });
        // Sent right away, whether or not the dismiss later succeeds.
        TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.EVENT_PRE_DISMISS, event.getPlanId(), event.getEventId());
    }

    private void updatePage() {
        // The host must be a PlanDetailsActivity, because any other host makes this cast throw.
        // When the fragment is detached, getActivity is null and nothing happens.
        PlanDetailsActivity activity = (PlanDetailsActivity) getActivity();
        if (activity != null) {
            activity.updatePlan();
        }
    }

    @Override
    public void onUndismissClicked(final Event event) {
        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.undismissEvent(event, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                // Refreshes the host page before the list, the same way a dismiss does.
                updatePage();
                loadEvents();

            }

            @Override
            public void onError(String text, Throwable e) {
                Log.w(TAG, text, e);
                showToast(text);
            }
        });
    }

    @Override
    public void onCommentClicked(final Event data) {
        AddCommentFragment eventFragment = AddCommentFragment_
                .builder()
                .eventId(data.getEventId())
                .build();

        eventFragment.setTextSaveListener(new AddCommentFragment.TextSaveListener() {
            @Override
            public void onTextSaved(String text) {
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        // When the fragment is detached there is no FragmentManager, so the dialog is dropped
        // without being shown.
        if (fragmentManager != null) {
            eventFragment.show(fragmentManager, DIALOG_COMMENT);
        }
    }

    public TypedClickListener<Event> getMoveClickListener() {
        return mMoveClickListener;
    }

    public TypedClickListener<Event> getDismissClickListener() {
        return mDismissClickListener;
    }

    public ShareHelper getShareHelper() {
        return mShareHelper;
    }

    @AfterViews
    protected void init() {
        // Registers this fragment so that actions chosen in the event menu come back to the
        // callbacks here.
        getEventActionHelper().setListener(this);
    }

    @Trace
    protected void onDataLoaded(List<Event> events, List<EventCommentsInfo> eventsInfo) {
        if (events != null) {
            // The spinner is hidden when the events arrive, even if the counts are still pending.
            hideLoading();
            // The events are sorted on a copy, using Event's natural ordering, so the list the
            // provider returned is left as it was.
            List<Event> forSort = new ArrayList<>(events);
            Collections.sort(forSort);
            mData = forSort;
            getAdapter().setData(mData, getPlan());
        }

        if (eventsInfo != null) {
            mEventsInfo = eventsInfo;
        }

        if (mData != null && mEventsInfo != null) {
            // Maps each event id to its comment count. If an id appears twice, the later entry
            // wins.
            HashMap<Long, Integer> eventsCommentCounter = new HashMap<>(mEventsInfo.size());
            for (EventCommentsInfo eventCommentsInfo : mEventsInfo) {
                eventsCommentCounter.put(eventCommentsInfo.getEventId(), eventCommentsInfo.getCount());
            }
            for (Event event : mData) {
                long eventId = event.getEventId();
                // Events with no entry keep the count they already had. For example, with counts
                // [(7, 3)] and events 7 and 9, event 7 gets 3 and event 9 is unchanged.
                if (eventsCommentCounter.containsKey(eventId)) {
                    Integer count = eventsCommentCounter.get(eventId);
                    event.setCommentsCount(count);
                }
            }

            getAdapter().notifyDataSetChanged();
            setBusy(false);
        }
    }

    @AfterViews
    protected void initViews() {
        final EventsAdapter adapter = getAdapter();
        final ListView list = getList();
        // Attaches the adapter and gives it every row-button listener, so that button taps inside
        // a row reach the listeners above.
        list.setAdapter(adapter);
        adapter.setMenuClickListener(getMoreClickListener());
        adapter.setCommentsCountClickListener(getCommentsCounterClickListener());
        adapter.setShareClickListener(getShareClickListener());
        adapter.setDismissClickListener(getDismissClickListener());
        adapter.setMoveClickListener(getMoveClickListener());
    }

    @ItemClick(R.id.list)
    protected void onEventClicked(Event event) {
        if (event != null) {
            // The event carries its plan into the details screen.
            event.setParentPlan(getPlan());
            EventDetailsActivity_.intent(this)
                    .event(event)
                    .start();
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.animateActivityFromRight();
            }

        }
    }

    /**
     * Runs once after bean injection, then again on every resume and every call to setPlan.
     */
    @AfterInject
    @Trace
    protected void loadEvents() {
        if (!isBusy() && getPlan() != null) {
            // Old results are cleared so that a reply from this load is never merged with data
            // from a previous one.
            mData = null;
            mEventsInfo = null;
            setBusy(true);
            showLoading();
            final Plan plan = getPlan();
            if (plan != null) {
                DBEventsProvider eventsProvider = getEventsProvider();
                eventsProvider.getEventsForPlan(plan, new DBEventsProvider.EventsCallback() {
                    @Override
                    public void onLoaded(List<Event> result) {
                        onDataLoaded(result, null);
                    }

                    @Override
                    public void onError(String text, Throwable e) {
                        // On failure the busy flag is cleared at once, so a later resume or plan
                        // change can load again.
                        EventsListFragment.this.showToast(text);
                        setBusy(false);
                        hideLoading();
                    }
                });

                // The counts are requested by plan id, in parallel with the local events query.
                getRestService().getEventsCommentsCount(plan.getPlanId(), new LocalizedErrorCallback<EventCommentsInfoList>(getActivity()) {

                    @Override
                    protected void onSinglePointError(String message, int code, Throwable e) {
                        super.onSinglePointError(message, code, e);
                        showToast(message);
                        // The counts won't come, so the next resume or plan change loads again.
                        setBusy(false);
                    }

                    @Override
                    public void onSuccess(EventCommentsInfoList eventCommentsInfoList) {
                        super.onSuccess(eventCommentsInfoList);
                        onDataLoaded(null, eventCommentsInfoList);
                    }
                });
            }

        }
    }

    private TypedClickListener<Event> getShareClickListener() {
        return mShareClickListener;
    }

    private TypedClickListener<Event> getCommentsCounterClickListener() {
        return mCommentsCounterClickListener;
    }

    private TypedClickListener<Event> getMoreClickListener() {
        return mMoreClickListener;
    }

    private EventActionHelper getEventActionHelper() {
        return mEventActionHelper;
    }

    private ListView getList() {
        return mList;
    }

    private EventsAdapter getAdapter() {
        return mAdapter;
    }

    private DBEventsProvider getEventsProvider() {
        return mEventsProvider;
    }
}
