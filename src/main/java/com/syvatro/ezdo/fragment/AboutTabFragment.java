/*
 * Shows the "about" tab of an event's detail screen: the event's HTML description in a WebView,
 * plus the controls that fit the event's current state. Done/undone, dismiss/undismiss, snooze,
 * move and comment actions go to DBEventsProvider or to dialog fragments. Each provider result
 * comes back through a callback into setEvent, which rebinds through bindData and
 * changedDoneState; that step picks the visible controls from Event.State and the parent plan's
 * status, and reports the event to the host activity. For Ready or Snoozed events, a Handler timer
 * marks the event done on its own after a fifth of its duration; rebinding, snoozing and detaching
 * cancel it. The host must be an EventDetailsActivity, because several methods cast getActivity()
 * to it.
 */
package com.syvatro.ezdo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.BaseActivity;
import com.syvatro.ezdo.activity.CommentsListActivity_;
import com.syvatro.ezdo.activity.EventDetailsActivity;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.ChangeEventState;
import com.syvatro.ezdo.util.DialogHelper;
import com.syvatro.ezdo.util.EventActionHelper;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.ShareHelper;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.widget.PlanStateButton;
import com.syvatro.ezdo.widget.helper.PlanStateHelper;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

@EFragment(R.layout.fragment_event_about)
public class AboutTabFragment extends BaseFragment implements
        EventActionHelper.EventActionListener, ChangeEventState,
        BaseConfirmationDialog.ConfirmationListener<Event> {

    /**
     * Tags for the dialog fragments this screen shows, used with the fragment managers.
     */
    public static final String DIALOG_DISMISS = "dismiss";
    public static final String DIALOG_MOVE = "move";
    public static final String DIALOG_COMMENT = "comment";
    private static final String DIALOG_SNOOZE = "snooze";

    private static final DateTimeFormatter TIME_FORMATTER = ISODateTimeFormat
            .hourMinute();

    /**
     * Drawable levels set on the dismiss icon through PlanStateHelper.setImageLvl: normal bell, or
     * crossed bell for a dismissed event.
     */
    public static final int LEVEL_BELL_NORMAL = 0;
    public static final int LEVEL_BELL_CROSSED = 1;
    /**
     * Divisor applied to the event duration to get the auto-done delay. A 10-minute event gives
     * 600000 ms / 5 = 120000 ms, so it is marked done after 2 minutes.
     */
    public static final int MIN_TIME_RATIO_TO_COMPLETE = 5;

    @Bean
    protected EventActionHelper mEventActionHelper;

    @Bean
    protected DBEventsProvider mEventsProvider;

    @ViewById(R.id.descr)
    protected WebView mDescr;

    @ViewById(R.id.status)
    protected Button mStatusButton;

    @ViewById(R.id.done)
    protected TextView mDoneView;

    @ViewById(R.id.comment)
    protected ImageView mCommentButton;

    @ViewById(R.id.dismiss)
    protected ImageView mDismissButton;

    @ViewById(R.id.calendar)
    protected View mCalenderButton;

    @ViewById(R.id.calendar_separator)
    protected View mCalendarSeparator;

    @ViewById(R.id.dismiss_popup_btn)
    protected Button mDismissPopupBtn;

    @ViewById(R.id.play_pause)
    protected PlanStateButton mPlanStateButton;

    @ViewById(R.id.icons)
    protected View mIconsView;

    @ViewById(R.id.event_controls)
    protected View mControlsView;

    @ViewById(R.id.dismiss_separator)
    protected View mDismissSeparator;

    /**
     * Event shown by this tab, injected as a fragment argument and replaced by setEvent with each
     * provider result.
     */
    @FragmentArg
    protected Event event;

    @Bean
    protected ShareHelper mShareHelper;
    /**
     * Created once by startTimer and reused. cancelTimer removes the pending runnable, so only one
     * auto-done post is queued at a time.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;

    private DBPlansProvider.PlansLoadCallback mCallback;

    @Bean
    protected DBPlansProvider mPlansProvider;

    /**
     * Encoding and MIME type passed to WebView.loadDataWithBaseURL when the event's long
     * description is rendered.
     */
    public static final String ENCODING = "utf-8";
    public static final String MIME_TYPE = "text/html";

    public Event getEvent() {
        return event;
    }

    /**
     * Stores the event and rebinds the views at once. Every provider callback routes its returned
     * event through here so the screen matches the server state.
     */
    public void setEvent(Event event) {
        this.event = event;
        bind();
    }

    /**
     * Finishes the current event through the provider. The status button stays disabled until a
     * callback arrives, so repeated taps do not send more requests. The tracking event is sent
     * right away, not after success. With withComment, the comment dialog opens on the returned
     * event after it succeeds.
     */
    public void changeToDone(final Event event,
                             final boolean withComment) {
        getStatusButton().setEnabled(false);

        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.finishEvent(getPlan(), getEvent(),
                new DBEventsProvider.EventCallback() {
                    @Override
                    public void onLoaded(Event result) {
                        getStatusButton().setEnabled(true);
                        setEvent(result);
                        if (withComment) {
                            onCommentClicked(result);
                        }
                    }

                    @Override
                    public void onError(String error, Throwable e) {
                        getStatusButton().setEnabled(true);
                        Log.w(TAG, error, e);
                        DialogHelper.showErrorMessage(getActivity(), error);
                    }
                });
        TrackingEvents.sendEvent(getActivity(),
                TrackingEvents.EventType.EVENT_DONE,
                event.getPlanId(), event.getEventId());

    }

    @Override
    public void onDoneClicked(Event event) {
        // A manual "done" also asks for a comment. The auto-done timer passes false instead.
        changeToDone(event, true);
    }


    @Override
    public void onUndoneClicked(Event event) {
        // Disabled for the length of the request, the same way as in changeToDone, and re-enabled
        // in both callbacks.
        getStatusButton().setEnabled(false);

        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.unfinishEvent(getPlan(), getEvent(),
                new DBEventsProvider.EventCallback() {
                    @Override
                    public void onLoaded(Event result) {
                        getStatusButton().setEnabled(true);
                        setEvent(result);
                    }

                    @Override
                    public void onError(String error, Throwable e) {
                        getStatusButton().setEnabled(true);
                        Log.w(TAG, error, e);
                        showToast(error);
                    }
                });
    }

    /**
     * Toggles dismissal according to the current state. The button is disabled here and re-enabled
     * only in the dismiss or undismiss callbacks.
     */
    @Click(R.id.dismiss)
    protected void onDismissClicked(View v) {
        v.setEnabled(false);
        if (event.isDismissed()) {
            onUndismissClicked(getEvent());
        } else {
            onDismissClicked(getEvent());
        }
    }

    /**
     * Toggles dismissal like the dismiss icon, then opens the comment dialog at once, without
     * waiting for the provider result.
     */
    @Override
    public void onDeclineClicked() {
        if (event.isDismissed()) {
            onUndismissClicked(getEvent());
        } else {
            onDismissClicked(getEvent());
        }
        onCommentClicked(getEvent());
    }

    @Override
    public void onDismissClicked(Event event) {
        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.dismissEvent(event, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                getDismissButton().setEnabled(true);
                setEvent(result);
                // The provider can answer a dismiss with a Declined state, so the toast follows
                // the returned state. A null result falls back to the "dismissed" message.
                if (result != null && result.getState() == Event.State.Declined) {
                    showToast(R.string.event_marked_declined);
                } else {
                    showToast(R.string.event_marked_dismissed);
                }
            }

            @Override
            public void onError(String error, Throwable e) {
                getDismissButton().setEnabled(true);
                Log.w(TAG, error, e);
                DialogHelper.showErrorMessage(getActivity(), error);
            }
        });
        TrackingEvents.sendEvent(getActivity(),
                TrackingEvents.EventType.EVENT_PRE_DISMISS, event.getPlanId(),
                event.getEventId());
    }

    @Override
    public void onUndismissClicked(Event event) {
        DBEventsProvider eventsProvider = getEventsProvider();
        eventsProvider.undismissEvent(event, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                getDismissButton().setEnabled(true);
                setEvent(result);
            }

            @Override
            public void onError(String error, Throwable e) {
                getDismissButton().setEnabled(true);
                Log.w(TAG, error, e);
                showToast(error);
            }
        });
    }

    @Click(R.id.image_restore)
    protected void onCollapseClick() {
        EventDetailsActivity activity = (EventDetailsActivity) getActivity();
        activity.collapse();
    }

    @Click(R.id.maximize)
    protected void onExpandClick() {
        EventDetailsActivity activity = (EventDetailsActivity) getActivity();
        activity.expand();
    }

    /**
     * Fifteen minutes from now with seconds and millis set to zero. At 10:07:42 this gives
     * 10:22:00.
     */
    public DateTime getSnoozeTime() {
        return DateTime.now()
                .plusMinutes(15)
                .withSecondOfMinute(0).withMillisOfSecond(0);
    }

    /**
     * Loads all events of the plan to see whether the snooze would jump past another event. If any
     * event starts after this one and before the snooze time, the user is asked first; otherwise
     * the snooze runs straight away.
     */
    @Override
    public void onSnoozeClicked() {
        Log.d(TAG, "Snooze clicked");
        final Event event = getEvent();
        getEventsProvider().getEventsForPlan(getPlan(), new DBEventsProvider.EventsCallback() {
            @Override
            public void onLoaded(List<Event> result) {
                Log.d(TAG, "loaded snooze events");
                boolean isOnOther = false;
                // Example: this event starts at 10:00 and now is 10:07, so the snooze time is
                // 10:22. A sibling starting at 10:15 meets both tests and sets the flag.
                for (Event e : result) {
                    DateTime startDateChecked = e.getStartDateChecked();
                    if (startDateChecked.isAfter(event.getStartDateChecked())
                            && getSnoozeTime().isAfter(startDateChecked)) {
                        isOnOther = true;
                    }
                }
                if (isOnOther) {
                    askSnooze();
                } else {
                    doSnooze();
                }
            }

            @Override
            public void onError(String error, Throwable e) {
                Log.w(TAG, error, e);
                showToast(error);
            }
        });
    }

    private void askSnooze() {
        Log.d(TAG, "askSnooze");
        // The event is passed as the dialog parameter. Confirming comes back through onConfirm.
        BaseConfirmationDialog confirmationDialog = BaseConfirmationDialog_.builder()
                .titleId(R.string.confirm_snooze_title)
                .messageId(R.string.confirm_snooze_text)
                .param(event).build();
        confirmationDialog.show(getChildFragmentManager(), DIALOG_SNOOZE);
    }

    private void doSnooze() {
        // Cancels the pending auto-done first, so the event being moved is not marked done by the
        // old timer.
        cancelTimer();
        Log.d(TAG, "doSnooze");
        final DateTime snoozeTime = getSnoozeTime();
        getEventsProvider().moveEvent(event, snoozeTime, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                // Nothing to show once the user has left the screen.
                if (!isAdded()) {
                    return;
                }
                // The toast shows the target time in hour:minute form, for example 10:22.
                String snoozedTxt = getString(
                        R.string.event_snoozed_to,
                        snoozeTime.toString(TIME_FORMATTER));
                showToast(snoozedTxt);
                changedDoneState(result);
                bindData();
            }

            @Override
            public void onError(String error, Throwable e) {
                Log.w(TAG, error, e);
                showToast(error);
            }
        });
    }

    /**
     * Tapping the date moves only future events. Other states ignore the tap.
     */
    @SuppressWarnings("unused")
    @Click(R.id.date)
    protected void onDateClicked() {
        Event currentEvent = getEvent();
        Event.State state = currentEvent.getState();
        if (state == Event.State.InFuture) {
            onMoveClicked(currentEvent);
        }
    }

    @Override
    @Click(R.id.calendar)
    public void onMoveClicked() {
        Event currentEvent = getEvent();
        if (currentEvent != null) {
            Event.State state = currentEvent.getState();
            if ((state == Event.State.Ready || state == Event.State.InFuture || state == Event.State.Snoozed)
                    && !event.hasFixedDate()) {
                onMoveClicked(currentEvent);
            }
        }
    }

    @Override
    public void onMoveClicked(Event event) {
        // The move dialog works on the user's plan and event ids. Its update listener hands the
        // moved event to setEvent so this tab rebinds.
        MoveEventFragment moveEventFragment = MoveEventFragment_.builder()
                .planId(event.getUsersPlanId()).eventId(getEvent().getUsersEventId())
                .build();
        moveEventFragment
                .setOnEventUpdateListener(new MoveEventFragment.EventUpdate() {

                    @Override
                    public void onEventUpdated(Event event) {
                        setEvent(event);
                    }
                });
        moveEventFragment.show(getFragmentManager(), DIALOG_MOVE);
    }

    @Click(R.id.comment)
    protected void onCommentClicked() {
        final Event currentEvent = getEvent();
        if (currentEvent != null) {
            CommentsListActivity_.intent(this)
                    .eventId(currentEvent.getEventId())
                    .isDone(currentEvent.isFinished()).start();
            BaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                baseActivity.animateActivityFromRight();
            }
        }
    }

    /**
     * Events with a fixed date, or in plans that start on a client weekday, get the fixed-plan
     * dismiss confirmation. All others get the regular one.
     */
    @Click(R.id.dismiss_popup_btn)
    protected void onDismissPopupClicked() {
        Event currentEvent = getEvent();
        if (currentEvent != null) {
            if (currentEvent.hasFixedDate() || getPlan().isStartInClientWeekDay()) {
                ConfirmDismissFragmentFixedPlan dialogFixed = ConfirmDismissFragmentFixedPlan_.builder()
                        .build();
                dialogFixed.show(getChildFragmentManager(), DIALOG_DISMISS);
            } else {
                ConfirmDismissFragment dialog = ConfirmDismissFragment_.builder().build();
                dialog.show(getChildFragmentManager(), DIALOG_DISMISS);
            }
        }
    }

    @Click(R.id.share)
    protected void onShareClicked() {
        final Event currentEvent = getEvent();
        Intent sharePlanIntent = getShareHelper().createShareIntent(
                currentEvent);
        // The share tap is tracked before the chooser or target activity starts.
        TrackingEvents.sendEvent(getActivity(),
                TrackingEvents.EventType.CLICK_SHARE,
                currentEvent.getPlanId(), currentEvent.getEventId());
        startActivity(sharePlanIntent);
    }

    /**
     * Opens the add-comment dialog. It is shown only while the fragment is attached, because this
     * is also reached from provider callbacks that may finish after the user has left.
     */
    @Override
    public void onCommentClicked(Event event) {
        AddCommentFragment commentFragment = AddCommentFragment_.builder()
                .eventId(event.getEventId()).build();
        commentFragment.setTextSaveListener(new AddCommentFragment.TextSaveListener() {
            @Override
            public void onTextSaved(String text) {
            }
        });
        if (isAdded()) {
            commentFragment.show(getFragmentManager(), DIALOG_COMMENT);
        }
    }

    /**
     * The plan is read from the event itself, so it is null whenever the event is null.
     */
    private Plan getPlan() {
        Event currentEvent = getEvent();
        return currentEvent != null ? currentEvent.getParentPlan() : null;
    }

    /**
     * Toggles between done and undone based on whether the event is currently finished.
     */
    @Click(R.id.status)
    protected void onStatusClicked() {
        Event currentEvent = getEvent();
        if (currentEvent.isFinished()) {
            onUndoneClicked(currentEvent);
        } else {
            onDoneClicked(currentEvent);
        }
    }

    private EventActionHelper getEventActionHelper() {
        return mEventActionHelper;
    }

    private WebView getDescr() {
        return mDescr;
    }

    private Button getStatusButton() {
        return mStatusButton;
    }

    private DBEventsProvider getEventsProvider() {
        return mEventsProvider;
    }

    public DBPlansProvider getPlansProvider() {
        return mPlansProvider;
    }

    public DBPlansProvider.PlansLoadCallback getCallback() {
        return mCallback;
    }

    public void setCallback(DBPlansProvider.PlansLoadCallback callback) {
        mCallback = callback;
    }

    private TextView getDoneView() {
        return mDoneView;
    }

    private void bind() {
        bindData();
    }

    /**
     * Registers this fragment with the action helper once the views are injected, so the helper's
     * actions land in the listener methods here.
     */
    @AfterViews
    protected void init() {
        getEventActionHelper().setListener(this);
    }

    /**
     * Runs after view injection and on every setEvent. The null WebView check covers setEvent
     * calls made before injection; those calls skip binding and the view is filled later. It
     * cancels the timer before rebinding, and changedDoneState restarts it for Ready or Snoozed
     * events.
     */
    @AfterViews
    protected void bindData() {
        if (getDescr() != null) {
            cancelTimer();
            final Event currentEvent = getEvent();
            if (currentEvent != null) {
                WebView descr = getDescr();
                // A null base URL and the HTML MIME type render the description as an inline HTML
                // string.
                descr.loadDataWithBaseURL(null,
                        currentEvent.getLongDescr(), MIME_TYPE, ENCODING, null);
                descr.setBackgroundColor(Color.TRANSPARENT);
                descr.setWebViewClient(new WebViewClient() {
                    // Links in the description are tracked and opened by an external ACTION_VIEW
                    // activity. Returning true stops the WebView from navigating itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TrackingEvents
                                .sendEvent(getActivity(), TrackingEvents.EventType.CLICK_URL,
                                        currentEvent.getPlanId(), currentEvent.getEventId(),
                                        url);

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return true;
                    }
                });

                changedDoneState(currentEvent);
            }
        }
    }

    /**
     * Schedules the auto-done for Ready or Snoozed events only. Any exception, such as one from a
     * null event or duration, is logged and not thrown.
     */
    @AfterViews
    protected void startTimer() {
        try {
            Event.State state = event.getState();
            if (state == Event.State.Ready || state == Event.State.Snoozed) {
                if (timerHandler == null) {
                    timerHandler = new Handler();
                    // The runnable keeps the event that was current when it was first created.
                    // Later calls reuse the same runnable, so that captured event is not replaced.
                    timerRunnable = new Runnable() {
                        final Event currentEvent = getEvent();

                        @Override
                        public void run() {
                            Log.i(TAG, "Time passed, marking as done");
                            TrackingEvents.sendEvent(getActivity(),
                                    TrackingEvents.EventType.AUTO_DONE_CONFIRMATION,
                                    event.getPlanId(), event.getEventId());
                            if (currentEvent != null) {
                                changeToDone(currentEvent, false);
                            }
                        }
                    };
                }
                //in seconds
                int duration = event.getDuration().toStandardSeconds().getSeconds();
                // Removes any earlier post so that restarting does not queue a second auto-done.
                cancelTimer();
                timerHandler.postDelayed(timerRunnable, (duration * 1000) / MIN_TIME_RATIO_TO_COMPLETE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error starting timer", e);
        }
    }

    private void cancelTimer() {
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * Sets up the icon row and the control panel for the event's state, then applies plan-wide
     * overrides. It does nothing without an event or when the fragment has no activity.
     */
    protected void changedDoneState(Event ev) {
        // A request that ends after the user left the screen finds no activity to update.
        if (ev != null && getActivity() != null) {
            Event.State eventState = ev.getState();
            final Button dismissPopupBtn = getDismissPopupBtn();
            final ImageView commentButton = getCommentButton();
            final ImageView dismissButton = getDismissButton();
            final View calenderButton = getCalenderButton();
            // Resets the bell to normal first. Only the Dismissed case switches it to the crossed
            // level.
            PlanStateHelper.setImageLvl(dismissButton, LEVEL_BELL_NORMAL);
            Log.d(TAG, "State: " + eventState.toString());
            EventDetailsActivity activity = (EventDetailsActivity) getActivity();
            // Passes the event state up to the host activity, which is why the host must be an
            // EventDetailsActivity.
            activity.refreshState(ev);
            switch (eventState) {
                case Dismissed:
                    mIconsView.setVisibility(View.VISIBLE);
                    PlanStateHelper.setImageLvl(dismissButton,
                            LEVEL_BELL_CROSSED);
                    dismissButton.setVisibility(View.VISIBLE);
                    mDismissSeparator.setVisibility(View.VISIBLE);
                    calenderButton.setVisibility(View.GONE);
                    mCalendarSeparator.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                    mControlsView.setVisibility(View.GONE);
                    break;
                case Declined:
                case Missed:
                    mIconsView.setVisibility(View.VISIBLE);
                    dismissButton.setVisibility(View.GONE);
                    mDismissSeparator.setVisibility(View.GONE);
                    calenderButton.setVisibility(View.GONE);
                    mCalendarSeparator.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                    mControlsView.setVisibility(View.GONE);
                    break;
                // Active events show the control panel in place of the icon row and start the
                // auto-done timer. The icon buttons keep whatever visibility they had before.
                case Ready:
                case Snoozed:
                    mIconsView.setVisibility(View.GONE);
                    mControlsView.setVisibility(View.VISIBLE);
                    startTimer();
                    break;
                case Done:
                    mIconsView.setVisibility(View.VISIBLE);
                    dismissButton.setVisibility(View.GONE);
                    mDismissSeparator.setVisibility(View.GONE);
                    calenderButton.setVisibility(View.GONE);
                    mCalendarSeparator.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                    mControlsView.setVisibility(View.GONE);
                    break;
                case InFuture:
                    mIconsView.setVisibility(View.VISIBLE);
                    dismissButton.setVisibility(View.VISIBLE);
                    // The calendar button and its separator are shown only when moving is
                    // possible, meaning neither a fixed date nor a weekday-start plan. Without a
                    // plan only the fixed date counts.
                    calenderButton
                            .setVisibility(ev.hasFixedDate() || getPlan() != null && getPlan().isStartInClientWeekDay() ?
                                    View.GONE : View.VISIBLE);
                    mCalendarSeparator
                            .setVisibility(ev.hasFixedDate() || getPlan() != null && getPlan().isStartInClientWeekDay() ?
                                    View.GONE : View.VISIBLE);
                    commentButton.setVisibility(View.VISIBLE);
                    mControlsView.setVisibility(View.GONE);
                    break;

                case Default:
                    mIconsView.setVisibility(View.VISIBLE);
                    dismissButton.setVisibility(View.GONE);
                    mDismissSeparator.setVisibility(View.GONE);
                    calenderButton.setVisibility(View.GONE);
                    mCalendarSeparator.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                    mControlsView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Plan-level rules run after the state switch and override it. An event with user
            // event id 0, an unfinished event in a finished plan, or any event in a stopped plan
            // gets only the comment icon, and the dismiss popup button is made invisible.
            Plan plan = getPlan();
            if (plan != null) {
                if (ev.getUsersEventId() == 0 || (plan.isFinished() && !ev.isFinished()) || plan.isStopped()) {
                    Log.d("Parameters are " + ev.getUsersEventId() + ", " + plan.hasStartDate() + ", " + plan.isFinished() + ", " + ev.isFinished() + ", " + plan.isStopped());
                    mControlsView.setVisibility(View.GONE);
                    mIconsView.setVisibility(View.VISIBLE);
                    mDismissSeparator.setVisibility(View.GONE);
                    calenderButton.setVisibility(View.GONE);
                    mCalendarSeparator.setVisibility(View.GONE);
                    mDismissButton.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                    dismissPopupBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a plan, only the icon row is forced visible and the controls hidden. The
                // switch above still decides the single icons.
                Log.d("Plan somehow null");
                mIconsView.setVisibility(View.VISIBLE);
                mControlsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the pending auto-done so it cannot fire after the fragment has left its activity.
     */
    @Override
    public void onDetach() {
        Log.d(TAG, "detach");
        super.onDetach();
        cancelTimer();
    }

    public ShareHelper getShareHelper() {
        return mShareHelper;
    }

    public ImageView getDismissButton() {
        return mDismissButton;
    }

    public View getCalenderButton() {
        return mCalenderButton;
    }

    public Button getDismissPopupBtn() {
        return mDismissPopupBtn;
    }

    public ImageView getCommentButton() {
        return mCommentButton;
    }

    /**
     * The snooze prompt is the confirmation dialog this fragment opens, so confirming runs the
     * snooze without checking requestId or param.
     */
    @Override
    public void onConfirm(int requestId, Event param) {
        doSnooze();
    }

    /**
     * Cancelling the snooze prompt leaves the event unchanged.
     */
    @Override
    public void onCancel(int requestId, Event param) {

    }

}
