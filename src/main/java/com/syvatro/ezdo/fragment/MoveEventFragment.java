/*
 * A dialog for moving one event of a plan to a new start time. After injection it loads the plan,
 * then the plan's events, and sorts them. From these it finds the current event and works out the
 * allowed range. The lower border is now, or the latest end of an event ending before this one.
 * The upper border is the next event's start minus this event's duration. The date and time
 * pickers set mMovedTo, which enables Save only inside that range. On Save, other events starting
 * at the same clock time may be offered a move together, and the listener is told once the moves
 * finish.
 */
package com.syvatro.ezdo.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.manager.LocaleManager;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.TrackingEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

@EFragment(R.layout.fragment_move_event)
public class MoveEventFragment extends BaseFragment implements BaseConfirmationDialog.ConfirmationListener<Event>
{

	public static final String DIALOG_PICKER = "timePicker";

	public static final String CONFIRMATION = "confirmation";

	/**
	 * Request id given to the confirmation dialog, so onConfirm and onCancel ignore answers that
	 * belong to other requests.
	 */
	private static final    int    REQUEST_MOVE_CONFIRM_FRAGMENT = 1;

	private static final    String TIME_FORMAT = "HH:mm";

	/**
	 * Prints as locale day name, two-digit day, two-digit month, year, and HH:mm, joined by " | ",
	 * for example "Monday | 05.03.2024 | 09:05". The locale is read once, when the class loads.
	 */
	private static final    DateTimeFormatter DATE_TIME_FORMATTER = new DateTimeFormatterBuilder().appendDayOfWeekText().appendLiteral(" | ")
	    .appendDayOfMonth(2).appendLiteral('.').appendMonthOfYear(2).appendLiteral('.').appendYear(2, 2).appendLiteral(" | ").appendHourOfDay(2)
	    .appendLiteral(':').appendMinuteOfHour(2).toFormatter().withLocale(LocaleManager.getLocale());

	@FragmentArg
	protected long planId;

	/**
	 * Matched against each event's getUsersEventId, not getEventId.
	 */
	@FragmentArg
	protected long eventId;

	@ViewById(R.id.ok)
	protected Button mSave;

	@ViewById(R.id.selected)
	protected TextView mSelected;

	@ViewById(R.id.selected_title)
	protected TextView mSelectedTitle;

	@ViewById(R.id.borders)
	protected TextView mBorders;

	@ViewById(R.id.from_range)
	protected TextView mBorderFrom;

	@ViewById(R.id.to_range)
	protected TextView mBorderTo;

	/**Providers*/
	@Bean
	protected DBEventsProvider mEventsProvider;

	@Bean
	protected DBPlansProvider mPlansProvider;

	private Event mCurrentEvent;

	private Plan  mCurrentPlan;

	/**
	 * The plan's events sorted by their natural order, which calculateUpperBorder and
	 * getPossibleMoveEventsCount rely on for neighbours.
	 */
	private List<Event>   mEvents;

	private DateTime mLowerBorder;

	private DateTime mUpperBorder;

	/**
	 * The time picked by the user. It stays null until a picker sets it, and getInitDate falls
	 * back to the start date until then.
	 */
	private DateTime mMovedTo;

	/**
	 * Refilled by getPossibleMoveEventsCount. The current event is always first, followed by any
	 * others that can take the same new time.
	 */
	private final List<Event> mEventsForMove = new ArrayList<>();

	private EventUpdate mOnEventUpdateListener;

	/**
	 * The current event's start, which the pickers use while nothing has been picked yet.
	 */
	private DateTime mStartDate;

	public MoveEventFragment()
	{
		//no title for dialog fragment
		setStyle(STYLE_NO_TITLE, R.style.DialogTheme_Transparent);
	}

	@Override
	public void onConfirm(int requestId, Event data)
	{
		if (requestId == REQUEST_MOVE_CONFIRM_FRAGMENT)
		{
			confirmMoveTogether();
		}
	}

	@Override
	public void onCancel(int requestId, Event data)
	{
		if (requestId == REQUEST_MOVE_CONFIRM_FRAGMENT)
		{
			cancelMoveTogether();
		}
    }

	/**
	 * Both loads are asynchronous. The borders exist only after the events callback, so pickers
	 * opened earlier get null borders.
	 */
	@AfterInject
	protected void init()
	{
		final DBPlansProvider plansProvider = getPlansProvider();
		plansProvider.getDownloadedPlan(getPlanId(), new DBPlansProvider.PlanLoadCallback()
		{

			@Override
			public void onPlanLoaded(Plan plan)
			{
				if (plan != null)
				{
					setCurrentPlan(plan);
					getEventsProvider().getEventsForPlan(plan, new DBEventsProvider.EventsCallback()
					{

						@Override
						public void onLoaded(List<Event> result)
						{
							if (result != null)
							{
								mEvents = new ArrayList<>(result);
								Collections.sort(mEvents);
								final Event currentEvent = findCurrentEvent(mEvents);
								setCurrentEvent(currentEvent);
								if (currentEvent != null)
								{
									TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.MOVE_EVENT
											,currentEvent.getPlanId(), currentEvent.getEventId());

									final DateTime lowerBorder = calculateLowerBorder(mEvents);
									setLowerBorder(lowerBorder);
									final DateTime upperBorder = calculateUpperBorder(mEvents);
									setUpperBorder(upperBorder);

									Log.i(TAG, "lower border " + getLowerBorder());
									Log.i(TAG, "upper border " + getUpperBorder());

									showBorders();
									// If the latest allowed start is already past or lies before
									// the lower border, no move fits, so the dialog closes at
									// once.
									final boolean cantMove = upperBorder != null && (upperBorder.isBeforeNow()
											|| upperBorder.isBefore(lowerBorder));
									if (cantMove)
									{
										showToast(R.string.move_event_cant_move);
										dismiss();
									}
								}
							}
						}

						@Override
						public void onError(String errorMessage, Throwable cause)
						{
							showToast(R.string.unknown_error);
							dismiss();
						}
					});
				}
			}

			@Override
			public void onError(String s, Throwable cause)
			{
				showToast(R.string.cant_move);
				dismiss();
			}
		});
	}

	/**
	 * Runs both after views bind and after the borders are calculated. Whichever happens later
	 * shows the real values.
	 */
	@AfterViews
	protected void showBorders()
	{
		final TextView borders = getBorders();
		if (borders != null)
		{
			final DateTime lowerBorder = getLowerBorder();
			final DateTime upperBorder = getUpperBorder();

			final DateTimeFormatter dateTimeFormatter = getDateTimeFormatter();
			final String from = lowerBorder != null ? lowerBorder.toString(dateTimeFormatter) : null;
			// A null upper border means no later event limits the move, so the infinity text is
			// shown.
			String to         = getString(R.string.time_infinity);
			if (upperBorder != null)
			{
				// Borders on the same day show the upper one as time only, e.g. "from ... | 10:15
				// to 12:30".
				if (lowerBorder != null && upperBorder.getDayOfYear() == lowerBorder.getDayOfYear()
						&& upperBorder.getYear() == lowerBorder.getYear())
				{
					to = upperBorder.toString(TIME_FORMAT);
				}
				else
				{
					to = upperBorder.toString(dateTimeFormatter);
				}
			}

			mBorderFrom.setText(from);
			mBorderTo.setText(to);

		}
	}

	/**
	 * Returns null when no event has the argument's id. setCurrentEvent then leaves the start date
	 * unset.
	 */
	private Event findCurrentEvent(List<Event> result)
	{
		Event current = null;
		for (Event event : result)
		{
			if (event.getUsersEventId() == getEventId())
			{
				current = event;
				break;
			}
		}
		return current;
	}

	public Plan getCurrentPlan()
	{
		return mCurrentPlan;
	}

	public void setCurrentPlan(Plan currentPlan)
	{
		mCurrentPlan = currentPlan;
	}

	/**Return upper border for move event. Upper border is null or start date of next event minus duration of current event*/
	private DateTime calculateUpperBorder(List<Event> result)
	{
		DateTime upperBorder = null;
		final Event currentEvent = getCurrentEvent();
		final Period duration = currentEvent.getDuration();
		final int size = result.size();
		final int indexOf = result.indexOf(currentEvent);
		if (size > indexOf + 1)
		{
			Event upperBorderEvent = null;
			if (indexOf == -1)
			{
				Log.wtf(TAG, "Event not found in list");
			} else
			{
				upperBorderEvent = result.get(indexOf + 1);
			}
			if (upperBorderEvent != null)
			{
				final DateTime nextStartDate = upperBorderEvent.getStartDateChecked();
				upperBorder = nextStartDate.minus(duration);
			}
		}
		return upperBorder;
	}

	/**Return the latest end time of events ending before the current event, or now if none ends later than now*/
	private DateTime calculateLowerBorder(List<Event> result)
	{
		DateTime lowerBorder = DateTime.now();
		final Event currentEvent = getCurrentEvent();
		final DateTime startDateChecked = currentEvent.getStartDateChecked();
		for (Event event : result)
		{
			final DateTime endEventTime = event.getEndTime();
			if (endEventTime.isAfter(lowerBorder) && endEventTime.isBefore(startDateChecked))
			{
				lowerBorder = endEventTime;
			}
		}
		return lowerBorder;
	}

	/**
	 * The button is disabled at once to stop repeated saves. The single-move callbacks enable it
	 * again.
	 */
	@Click(R.id.ok)
	protected void onSaveClicked(final View v)
	{
		v.setEnabled(false);
		final int moveEventsCount = getPossibleMoveEventsCount();
		// The count includes the current event, so more than one means other events can move with
		// it.
		if (moveEventsCount > 1)
		{
			final BaseConfirmationDialog confirmationDialog = BaseConfirmationDialog_.builder()
					.message(getString(R.string.events_for_move_message, moveEventsCount))
					.titleId(R.string.confirm_move_together_title)
					.requestId(REQUEST_MOVE_CONFIRM_FRAGMENT)
					.positiveId(R.string.yes)
					.negativeId(R.string.no)
					.build();
			confirmationDialog.show(getChildFragmentManager(), CONFIRMATION);
		}
		else
		{
			moveOriginalEvent(v);
		}
	}

	/**
	 * Each event keeps its own date and takes only the picked hour and minute, with seconds and
	 * millis set to zero. One shared callback counts the replies.
	 */
	public void confirmMoveTogether()
	{
		final DBEventsProvider eventsProvider = getEventsProvider();
		final DateTime movedTo = getMovedTo();
		final int hourOfDay = movedTo.getHourOfDay();
		final int minuteOfHour = movedTo.getMinuteOfHour();
		final DBEventsProvider.EventCallback eventCallback = new DBEventsProvider.EventCallback()
		{

			private int mProcessedCounter = 0;

			@Override
			public void onLoaded(Event result)
			{
				processDone();
			}

			// Errors count as processed too, so the dialog closes and the listener is called once
			// all mEventsForMove replies have arrived.
			private void processDone()
			{
				mProcessedCounter++;
				if (mProcessedCounter == mEventsForMove.size())
				{
					//all events moved
					final EventUpdate onEventUpdateListener = getOnEventUpdateListener();
					if (onEventUpdateListener != null)
					{
						Log.d(TAG, "All events moved");
						onEventUpdateListener.onEventUpdated(getCurrentEvent());
					}
					dismiss();
				}
			}

			@Override
			public void onError(String errorMessage, Throwable cause)
			{
				Crashlytics.log(android.util.Log.WARN, TAG, "Failed move event from move together " + errorMessage + cause);
				showToast(errorMessage);
				processDone();
			}
		};
		for (Event event : mEventsForMove)
		{
			final DateTime startDateChecked = event.getStartDateChecked();
			final DateTime moveTo = startDateChecked.withTime(hourOfDay, minuteOfHour, 0, 0);
			eventsProvider.moveEvent(event, moveTo, eventCallback);
		}
	}

	public void cancelMoveTogether()
	{
		// Declining the group move still moves the original event. The Save button is passed so
		// the callback can enable it again.
		moveOriginalEvent(getSave());
	}

	private void moveOriginalEvent(final View v)
	{
		Event event = getCurrentEvent();
		DateTime movedTo = getMovedTo();
		// On success the listener gets the current event and the dialog closes. On error the
		// dialog stays open with Save enabled again.
		getEventsProvider().moveEvent(event, movedTo, new DBEventsProvider.EventCallback()
		{

			@Override
			public void onLoaded(Event result)
			{
				v.setEnabled(true);
				final EventUpdate onEventUpdateListener = getOnEventUpdateListener();
				if (onEventUpdateListener != null)
				{
					onEventUpdateListener.onEventUpdated(getCurrentEvent());
				}
				dismiss();
			}

			@Override
			public void onError(String errorMessage, Throwable cause)
			{
				Log.w(TAG, errorMessage, cause);
				showToast(errorMessage);
				v.setEnabled(true);
			}
		});
	}

	public List<Event> getEvents()
	{
		return mEvents;
	}

	/**
	 * Others are added only when the current event keeps its date. Example: current event at 09:00
	 * moved to 10:30 on the same day. Another event starting at 09:00 on any date is tried at
	 * 10:30 on its own date. It is added if the event before it in the list ends before 10:30, and
	 * if 10:30 plus its duration ends before the next event's start. A missing neighbour counts as
	 * no limit.
	 */
	private int getPossibleMoveEventsCount()
	{
		final List<Event> events = getEvents();
		final Event currentEvent = getCurrentEvent();

		final DateTime movedTo = getMovedTo();
		final DateTime startDateChecked = currentEvent.getStartDateChecked();
		mEventsForMove.clear();
		mEventsForMove.add(currentEvent);

		final boolean sameDate = startDateChecked != null && movedTo != null
				&& startDateChecked.withTimeAtStartOfDay().equals(movedTo.withTimeAtStartOfDay());
		if (sameDate && events != null)
		{
			final int eventsSize = events.size();

			final int hourOfDay = movedTo.getHourOfDay();
			final int minuteOfHour = movedTo.getMinuteOfHour();

			for (int i = 0; i < eventsSize; i ++)
			{
				final Event event = events.get(i);
				// Skips the current event itself, which is already in the list at index 0.
				if (event.getUsersEventId() != currentEvent.getUsersEventId()) {
					final DateTime otherStartDate = event.getStartDateChecked();
					// Compares clock time only, ignoring the date, so events on other days at the
					// same time qualify.
					if (startDateChecked.toLocalTime().isEqual(otherStartDate.toLocalTime()))
					{
						final DateTime moveTo = otherStartDate.withTime(hourOfDay, minuteOfHour, 0, 0);
						final Event prevE = i > 0 ? events.get(i - 1) : null;
						final Event nextE = (i + 1 < eventsSize) ? events.get(i + 1) : null;

						final DateTime prevEndTime = prevE == null ? null : prevE.getEndTime();
						if ((prevEndTime != null && prevEndTime.isBefore(moveTo))
								|| prevEndTime == null)
						{

							final DateTime nextStartDate = nextE == null ? null : nextE.getStartDateChecked();
							final DateTime moveEnd = moveTo.plus(event.getDuration());
							if ((nextStartDate != null && moveEnd.isBefore(nextStartDate))
									|| nextStartDate == null)
							{
								mEventsForMove.add(event);
							}
						}
					}
				}
			}
		}

		return mEventsForMove.size();
	}

	@Click(R.id.date)
	protected void onDateSelectClicked()
	{
		final DateTime initDate = getInitDate();
		final DateTime upperBorder = getUpperBorder();
		final DateTime lowerBorder = getLowerBorder();
		DateTime setInitDate = initDate;
		// Puts the picker's first date inside the allowed range, raising it to the lower border or
		// lowering it to the upper one.
		if (initDate.isBefore(lowerBorder))
		{
			setInitDate = lowerBorder;
		}
		// a missing upper border means there is no upper limit
		if (upperBorder != null && initDate.isAfter(upperBorder))
		{
			setInitDate = upperBorder;
		}

		DatePickerFragment newFragment = DatePickerFragment_.builder().initDate(setInitDate).maxDate(upperBorder).minDate(lowerBorder).build();
		newFragment.setOnDateSetListener(new DatePickerFragment.OnDateSetListener()
		{

			@Override
			public void onDateSet(int year, int monthOfYear, int dayOfMonth)
			{
				// The new date keeps the hour and minute of the current selection, or of the start
				// date if nothing was picked yet.
				final DateTime initDate = getInitDate();
				if (initDate == null)
				{
					final DateTime startDate = getStartDate();
					if (startDate != null)
					{
						final DateTime dateTime = new DateTime(year, monthOfYear, dayOfMonth, startDate.getHourOfDay(), startDate.getMinuteOfHour());
						setMovedTo(dateTime);
					}
				}
				else
				{
					final DateTime dateTime = new DateTime(year, monthOfYear, dayOfMonth, initDate.getHourOfDay(), initDate.getMinuteOfHour());
					setMovedTo(dateTime);
				}
			}
		});
		newFragment.show(getFragmentManager(), DIALOG_PICKER);
	}

	@Click(R.id.time)
	protected void onTimeSelectClicked()
	{
		// The time picker gets the same borders as the date picker. The chosen time is then
		// combined with the selected date below.
		TimePickerFragment newFragment = TimePickerFragment_.builder().initDate(getInitDate()).maxDate(getUpperBorder()).minDate(getLowerBorder()).build();
		newFragment.setOnTimeSetListener(new TimePickerFragment.OnTimeSetListener()
		{

			@Override
			public void onTimeSet(int hourOfDay, int minute)
			{
				final DateTime initDate = getInitDate();
				if (initDate == null) {
					final DateTime startDate = getStartDate();
					if (startDate != null) {
						final DateTime dateTime = new DateTime(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth(),
								hourOfDay, minute);
						setMovedTo(dateTime);
					}
				}
				else
				{
					final DateTime dateTime = new DateTime(initDate.getYear(), initDate.getMonthOfYear(), initDate.getDayOfMonth(),
							hourOfDay, minute);
					setMovedTo(dateTime);
				}
			}
		});
		newFragment.show(getFragmentManager(), DIALOG_PICKER);
	}

	public TextView getBorders()
	{
		return mBorders;
	}

	public long getPlanId()
	{
		return planId;
	}

	public long getEventId()
	{
		return eventId;
	}

	public DBEventsProvider getEventsProvider()
	{
		return mEventsProvider;
	}

	public DBPlansProvider getPlansProvider()
	{
		return mPlansProvider;
	}

	public Event getCurrentEvent()
	{
		return mCurrentEvent;
	}

	public void setCurrentEvent(Event currentEvent)
	{
		mCurrentEvent = currentEvent;
		if (currentEvent != null)
		{
			final DateTime startDateChecked = currentEvent.getStartDateChecked();
			setStartDate(startDateChecked);
		}
	}

	public DateTime getStartDate()
	{
		return mStartDate;
	}

	public DateTime getInitDate()
	{
		// Prefers the picked time and falls back to the event's start, so it can be null until the
		// current event has loaded.
		return getMovedTo() != null ? getMovedTo() : getStartDate();
	}

	/**
	 * Also refreshes the selected-time text, so the start shows before any pick.
	 */
	public void setStartDate(DateTime startDate)
	{
		mStartDate = startDate;
		updateSelected();
	}

	public static DateTimeFormatter getDateTimeFormatter()
	{
		return DATE_TIME_FORMATTER;
	}

	public DateTime getLowerBorder()
	{
		return mLowerBorder;
	}

	public void setLowerBorder(DateTime lowerBorder)
	{
		mLowerBorder = lowerBorder;
	}

	public DateTime getUpperBorder()
	{
		return mUpperBorder;
	}

	public void setUpperBorder(DateTime upperBorder)
	{
		mUpperBorder = upperBorder;
	}

	public DateTime getMovedTo()
	{
		return mMovedTo;
	}

	/**
	 * Each pick re-checks the borders and redraws the selected text, and the order of these steps
	 * is needed. For example, with borders 10:00 to 12:30, picking 12:30 enables Save and 12:31
	 * disables it.
	 */
	public void setMovedTo(DateTime movedTo)
	{
		mMovedTo = movedTo;
		checkBorders(movedTo);
		updateSelected();
	}

	private void checkBorders(DateTime movedTo)
	{
		final DateTime upperBorder = getUpperBorder();
		// Both ends are inclusive, and a null upper border allows any time at or after the lower
		// border.
		final boolean enabled = (movedTo.isAfter(getLowerBorder()) || movedTo.isEqual(getLowerBorder()))
				&& (upperBorder == null
				|| (movedTo.isBefore(upperBorder) || movedTo.isEqual(upperBorder)));

		if (enabled)
		{
			getSave().setEnabled(true);
		}
		else
		{
			getSave().setEnabled(false);
		}
	}

	/**
	 * Shows the picked time, or the start date if none, or an unknown placeholder when neither is
	 * set.
	 */
	@AfterViews
	protected void updateSelected()
	{
		DateTime initDate = getInitDate();
		if (initDate != null)
		{
			getSelected().setText(initDate.toString(getDateTimeFormatter()));
		} else
		{
			getSelected().setText(R.string.fire_event_unknown);
		}
	}

	public TextView getSelected()
	{
		return mSelected;
	}

	public Button getSave()
	{
		return mSave;
	}

	public EventUpdate getOnEventUpdateListener()
	{
		return mOnEventUpdateListener;
	}

	public void setOnEventUpdateListener(EventUpdate onEventUpdateListener)
	{
		mOnEventUpdateListener = onEventUpdateListener;
	}

	public TextView getSelectedTitle()
	{
		return mSelectedTitle;
	}

	/**
	 * Callback through which the host learns that the current event was moved, whether alone or as
	 * part of a group.
	 */
	public interface EventUpdate
	{

		void onEventUpdated(Event event);
	}
}
