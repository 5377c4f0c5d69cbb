package com.syvatro.ezdo.fragment;

import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.AlarmActivity;
import com.syvatro.ezdo.activity.EventDetailsActivity_;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.TrackingEvents;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * The alarm card of one due event, found by its users event id. AlarmActivity reuses one instance
 * for each event in turn; every action, and Back, ends with onFragmentClose, which shows the next.
 */
@EFragment(R.layout.fragment_event_alarm)
public class EventAlarmFragment extends BaseFragment {

    public static final String DIALOG_MOVE = "move";
    private static final int SNOOZE_MINUTES = 15;

    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.time)
    protected TextView mTime;
    @ViewById(R.id.descr)
    protected TextView mDescr;

    @Bean
    protected DBEventsProvider mEventsProvider;

    private long mEventId;
    private Event mEvent;

    public long getEventId() {
        return mEventId;
    }

    /**
     * Before the views exist only the id is kept; bind then loads it.
     */
    public void setEventId(long eventId) {
        mEventId = eventId;
        mEvent = null;
        bind();
    }

    @AfterViews
    protected void bind() {
        if (mTitle != null) {
            final long eventId = mEventId;
            mEventsProvider.getEvent(eventId, new DBEventsProvider.EventCallback() {
                @Override
                public void onLoaded(Event event) {
                    // An answer for an id that has since been replaced is dropped.
                    if (eventId == mEventId && event != null) {
                        mEvent = event;
                        mTitle.setText(event.getName());
                        mTime.setText(event.getEventTimeFormatted());
                        mDescr.setText(event.getShortDescr());
                        TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.ALARM,
                                event.getPlanId(), event.getEventId());
                    }
                }

                @Override
                public void onError(String error, Throwable e) {
                    Log.w(TAG, error, e);
                    if (eventId == mEventId) {
                        close();
                    }
                }
            });
        }
    }

    @Click(R.id.done)
    protected void onDoneClicked() {
        final Event event = mEvent;
        if (event != null) {
            mEventsProvider.finishEvent(event.getParentPlan(), event, new DBEventsProvider.EventCallback() {
                @Override
                public void onLoaded(Event result) {
                    close();
                }

                @Override
                public void onError(String error, Throwable e) {
                    Log.w(TAG, error, e);
                    showToast(error);
                }
            });
            TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.EVENT_DONE,
                    event.getPlanId(), event.getEventId());
        }
    }

    /**
     * Snoozes to now plus 15 minutes, on the whole minute.
     */
    @Click(R.id.snooze)
    protected void onSnoozeClicked() {
        final Event event = mEvent;
        if (event != null) {
            mEventsProvider.snooze(mEventId, DateTime.now().plusMinutes(SNOOZE_MINUTES)
                    .withSecondOfMinute(0).withMillisOfSecond(0));
            TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.ALARM_SNOOZE,
                    event.getPlanId(), event.getEventId());
            close();
        }
    }

    @Click(R.id.decline)
    protected void onDeclineClicked() {
        final Event event = mEvent;
        if (event != null) {
            mEventsProvider.dismissEvent(event, new DBEventsProvider.EventCallback() {
                @Override
                public void onLoaded(Event result) {
                    close();
                }

                @Override
                public void onError(String error, Throwable e) {
                    Log.w(TAG, error, e);
                    showToast(error);
                }
            });
            TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.ALARM_DECLINE,
                    event.getPlanId(), event.getEventId());
        }
    }

    /**
     * The card closes once the event has moved; cancelling the move dialog keeps it.
     */
    @Click(R.id.move)
    protected void onMoveClicked() {
        final Event event = mEvent;
        if (event != null) {
            MoveEventFragment moveEventFragment = MoveEventFragment_.builder()
                    .planId(event.getUsersPlanId()).eventId(event.getUsersEventId())
                    .build();
            moveEventFragment.setOnEventUpdateListener(new MoveEventFragment.EventUpdate() {
                @Override
                public void onEventUpdated(Event event) {
                    close();
                }
            });
            moveEventFragment.show(getFragmentManager(), DIALOG_MOVE);
            TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.ALARM_MOVE,
                    event.getPlanId(), event.getEventId());
        }
    }

    @Click(R.id.open)
    protected void onOpenClicked() {
        final Event event = mEvent;
        if (event != null) {
            EventDetailsActivity_.intent(this).event(event).start();
            TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.ALARM_OPEN,
                    event.getPlanId(), event.getEventId());
            close();
        }
    }

    public void onBackPressed() {
        close();
    }

    private void close() {
        AlarmActivity activity = (AlarmActivity) getActivity();
        if (activity != null) {
            activity.onFragmentClose();
        }
    }
}
