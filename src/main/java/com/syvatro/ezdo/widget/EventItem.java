/*
 * List row for one event of a plan, showing its date, title, short description, comment count and
 * a state label, plus controls to dismiss or move the event. bind fills the texts, picks active or
 * passive mode from the plan and the event state, then styles the label and title color by state.
 * Clicks on the child views go to one typed listener per action together with the bound event; an
 * unset listener makes that click a no-op. The state colors are fields read from resources when
 * the row is set up, before bind uses them.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.widget.extra.TypedClickListener;
import com.syvatro.ezdo.widget.helper.PlanStateHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(R.layout.list_event_item)
public class EventItem
    extends RelativeLayout
{

    @ViewById(R.id.date)
    protected ListDateItem mDateView;

    @ViewById(R.id.label)
    protected LabelView mLabelView;

    @ViewById(R.id.text1)
    protected TextView mTitle;

    @ViewById(R.id.text2)
    protected TextView mDescr;

    @ViewById(R.id.dismiss)
    protected ImageView mDismissView;

    @ViewById(R.id.calendar)
    protected View mMoveView;

    @ViewById(R.id.time)
    protected TextView mTimeView;

    @ViewById(R.id.ring_and_calendar_separator)
    protected View mRingAndCalendarSeparator;

    @ViewById(R.id.comments)
    protected CommentCounter mCommentsView;

    /**
     * Title colors for each event state; they are filled from resources during setup, so bind can
     * use them right away.
     */
    @ColorRes(R.color.missed_event_color)
    protected int mMissedEventColor;

    @ColorRes(R.color.event_in_future)
    protected int mEventInFutureColor;

    @ColorRes(R.color.declined_event_color)
    protected int mDeclinedEventColor;

    @ColorRes(R.color.event_done)
    protected int mEventDoneColor;

    /**
     * Each listener receives the clicked view and the event from the last bind, which is null if
     * bind was given null.
     */
    private TypedClickListener<Event> mStateClickListener;

    private TypedClickListener<Event> mDismissClickListener;

    private TypedClickListener<Event> mCalenderClickListener;

    private TypedClickListener<Event> mShareClickListener;

    private TypedClickListener<Event> mMenuClickListener;

    private TypedClickListener<Event> mCommentsClickListener;

    private Event mEvent;

    public EventItem(Context context) {
        this(context, null);
    }

    public EventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views never take focus themselves; focus stays with the row as a whole.
     */
    @AfterInject
    protected void initLayout() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * A null event is stored and nothing else changes, so the row keeps showing the last bound
     * data. A null plan skips the mode choice, leaving dismiss, move, time and separator
     * visibility as last set.
     */
    public void bind(Event event, Plan plan) {
        setEvent(event);
        if (event != null) {
            getDateView().setDate(event.getStartDateChecked());
            Event.State eventState = event.getState();

            getTitle().setText(event.getName());
            getDescr().setText(event.getShortDescr());
            mCommentsView.setCounter(event.getCommentsCount());

            if (plan != null) {
                // Example: a started plan that is neither finished nor stopped, with the event
                // InFuture or Dismissed, gives active mode; the same plan with a Done event gives
                // passive mode. A plan without a start date is always passive.
                boolean isActiveMode = plan.hasStartDate() &&
                        !plan.isFinished() &&
                        !plan.isStopped() &&
                        (eventState == Event.State.InFuture || eventState == Event.State.Dismissed);
                if (isActiveMode) {
                    // The time text is only set in active mode; passive mode hides the time view,
                    // so older text stays out of sight.
                    getTimeView().setText(event.getEventTimeFormatted());

                    setActiveMode();
                } else {
                    setPassiveMode();
                }
            }
            getDateView().setEventState(eventState);

            LabelView labelView = getLabelView();
            labelView.setVisibility(VISIBLE);
            // Label and separator are made visible first so that a reused row does not keep an
            // earlier hidden state. This runs after the mode choice, so it overrides
            // setPassiveMode's hiding of the separator; only the Declined branch hides it again.
            mRingAndCalendarSeparator.setVisibility(VISIBLE);

            // Done gets a green label; Dismissed, Declined and Missed get red labels; InFuture,
            // Default and any other state hide the label and use the future color.
            if (eventState == Event.State.Done) {
                labelView.setText(R.string.event_done);
                labelView.setStyle(LabelView.Style.Green);
                mTitle.setTextColor(mEventDoneColor);
            } else if (eventState == Event.State.Dismissed) {
                labelView.setText(R.string.event_canceled);
                labelView.setStyle(LabelView.Style.Red);
                mTitle.setTextColor(mDeclinedEventColor);

            } else if (eventState == Event.State.Declined) {
                labelView.setText(R.string.event_declined);
                labelView.setStyle(LabelView.Style.Red);
                mTitle.setTextColor(mDeclinedEventColor);
                mRingAndCalendarSeparator.setVisibility(GONE);
            } else if (eventState == Event.State.InFuture || eventState == Event.State.Default) {
                mTitle.setTextColor(mEventInFutureColor);
                mLabelView.setVisibility(GONE);
            } else if (eventState == Event.State.Missed) {
                labelView.setText(R.string.event_missed);
                labelView.setStyle(LabelView.Style.Red);
                mTitle.setTextColor(mMissedEventColor);
            } else {
                labelView.setVisibility(GONE);
                mTitle.setTextColor(mEventInFutureColor);
            }
        }
    }

    /**
     * Hides every control that acts on the event, including the time.
     */
    private void setPassiveMode() {
        getDismissView().setVisibility(GONE);
        getMoveView().setVisibility(GONE);
        mRingAndCalendarSeparator.setVisibility(GONE);
        mTimeView.setVisibility(GONE);
    }

    /**
     * Reads the event stored by bind, which only reaches this call with a non-null event.
     */
    private void setActiveMode() {
        ImageView dismissView = getDismissView();
        dismissView.setVisibility(VISIBLE);
        Event event = getEvent();
        Event.State state = event.getState();
        // Image level 1 marks a dismissed event and 0 any other, so one icon shows both states.
        if (state == Event.State.Dismissed) {
            PlanStateHelper.setImageLvl(dismissView, 1);
        } else {
            PlanStateHelper.setImageLvl(dismissView, 0);
        }

        // The move control shows only when the event has no fixed date, its own parent plan is not
        // isStartInClientWeekDay, and it is not dismissed; a dismissed event never shows it. This
        // uses event.getParentPlan(), not the plan passed to bind.
        getMoveView().setVisibility(
                (!event.hasFixedDate() && !event.getParentPlan().isStartInClientWeekDay() &&
                        state != Event.State.Dismissed ? VISIBLE : GONE));
        getTimeView().setVisibility(VISIBLE);
    }

    @Click(R.id.share)
    public void onShareClicked(View v) {
        TypedClickListener<Event> shareClickListener = getShareClickListener();
        if (shareClickListener != null) {
            shareClickListener.onClick(v, getEvent());
        }
    }

    /**
     * The calendar icon and the date view both lead to the same calendar listener.
     */
    @Click({R.id.calendar, R.id.date})
    public void onCalenderClicked(View v) {
        TypedClickListener<Event> calenderClickListener = getCalenderClickListener();
        if (calenderClickListener != null) {
            calenderClickListener.onClick(v, getEvent());
        }
    }

    @Click(R.id.menu)
    public void onMenuClicked(View v) {
        TypedClickListener<Event> menuClickListener = getMenuClickListener();
        if (menuClickListener != null) {
            menuClickListener.onClick(v, getEvent());
        }
    }

    /**
     * Tapping the state label reports the event to the state listener.
     */
    @Click(R.id.label)
    public void onStateClicked(View v) {
        TypedClickListener<Event> stateClickListener = getStateClickListener();
        if (stateClickListener != null) {
            stateClickListener.onClick(v, getEvent());
        }
    }

    @Click(R.id.comments)
    public void onCommentsClicked(View v) {
        TypedClickListener<Event> commentsClickListener = getCommentsClickListener();
        if (commentsClickListener != null) {
            commentsClickListener.onClick(v, getEvent());
        }
    }

    @Click(R.id.dismiss)
    public void onDismissClicked(View v) {
        TypedClickListener<Event> dismissClickListener = getDismissClickListener();
        if (dismissClickListener != null) {
            dismissClickListener.onClick(v, getEvent());
        }
    }

    public ImageView getDismissView() {
        return mDismissView;
    }

    public View getMoveView() {
        return mMoveView;
    }

    protected ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public TypedClickListener<Event> getMenuClickListener() {
        return mMenuClickListener;
    }

    public void setMenuClickListener(TypedClickListener<Event> menuClickListener) {
        mMenuClickListener = menuClickListener;
    }

    public TypedClickListener<Event> getStateClickListener() {
        return mStateClickListener;
    }

    public void setStateClickListener(TypedClickListener<Event> stateClickListener) {
        mStateClickListener = stateClickListener;
    }

    public TypedClickListener<Event> getCommentsClickListener() {
        return mCommentsClickListener;
    }

    public void setCommentsClickListener(TypedClickListener<Event> commentsClickListener) {
        mCommentsClickListener = commentsClickListener;
    }

    public TypedClickListener<Event> getShareClickListener() {
        return mShareClickListener;
    }

    public void setShareClickListener(TypedClickListener<Event> shareClickListener) {
        mShareClickListener = shareClickListener;
    }

    public TypedClickListener<Event> getCalenderClickListener() {
        return mCalenderClickListener;
    }

    public void setCalenderClickListener(TypedClickListener<Event> calenderClickListener) {
        mCalenderClickListener = calenderClickListener;
    }

    public TypedClickListener<Event> getDismissClickListener() {
        return mDismissClickListener;
    }

    public void setDismissClickListener(TypedClickListener<Event> dismissClickListener) {
        mDismissClickListener = dismissClickListener;
    }

    public Event getEvent() {
        return mEvent;
    }

    /**
     * Only bind sets the event, so click listeners always see the last bound one.
     */
    private void setEvent(Event event) {
        mEvent = event;
    }

    private ListDateItem getDateView() {
        return mDateView;
    }

    private TextView getTimeView() {
        return mTimeView;
    }

    private TextView getTitle() {
        return mTitle;
    }

    private TextView getDescr() {
        return mDescr;
    }

    private LabelView getLabelView() {
        return mLabelView;
    }
}
