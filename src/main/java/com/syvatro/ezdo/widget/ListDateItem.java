/*
 * Shows a date as upper-cased month, weekday and day-of-month text, and colors that text by an
 * event state. The generated ListDateItem_ inflates the layout, fills the three text views and the
 * colors, and then calls updateEventState and updateText. Until then the view fields are null, so
 * setters called earlier only store their values. setDate and setEventState redraw only when the
 * new value differs from the stored one.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.manager.LocaleManager;
import com.syvatro.ezdo.model.Event;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.joda.time.DateTime;

import java.util.Locale;

@EViewGroup(R.layout.widget_list_date_item)
public class ListDateItem extends RelativeLayout {

	public final static int LEVEL_FUTURE = 0;
	public final static int LEVEL_SKIPED = 1;
	public final static int LEVEL_DONE = 2;
	public final static int LEVEL_MISSED = 3;

	@ColorRes(R.color.declined_event_color)
	protected int mDeclinedEventColor;

	@ColorRes(R.color.event_in_future)
	protected int mEventInFutureColor;

	@ColorRes(R.color.missed_event_color)
	protected int mMissedEventColor;

	/**
	 * When the item is on a popup, this color replaces whatever color the event state picks.
	 */
	@ColorRes(R.color.popup_date_color)
	protected int mPopupColor;
	
	@ColorRes(R.color.event_done)
	protected int mDoneEventColor;


	@ViewById(R.id.month)
	protected TextView mMonthView;
	@ViewById(R.id.day)
	protected TextView mDayView;
	@ViewById(R.id.dayOfMonth)
	protected TextView mDayOfMonthView;

	private DateTime mDate;
	private Event.State mEventState;
	/**
	 * This is read only inside updateEventState, so changing it has no visible effect until the
	 * state changes or the views are bound.
	 */
	private boolean mOnPopUp;

	public boolean isOnPopUp() {
		return mOnPopUp;
	}

	public void setOnPopUp(boolean onPopUp) {
		this.mOnPopUp = onPopUp;
	}

	public ListDateItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mEventState = Event.State.Default;
		// mDate is set to a separate DateTime object, so the reference check in setDate sees a
		// change and runs updateText. At this point the views are still null, so nothing is drawn.
		mDate = DateTime.now();
		setDate(DateTime.now());
	}

	public ListDateItem(Context context) {
		this(context, null);
	}

	public ListDateItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateTime getDate() {
		return mDate;
	}

	public void setDate(DateTime date) {
		// This compares references. An equal but distinct DateTime still redraws, and passing the
		// same object again does not.
		if (mDate != date) {
			mDate = date;
			updateText();
		}
	}

	@AfterViews
	protected void updateText() {
		// A null date leaves whatever text was shown before.
		if (mDate == null) {
			return;
		}
		Locale locale = LocaleManager.getLocale();

		String monthText = mDate.monthOfYear().getAsShortText(locale)
				.toUpperCase(locale);
		String day = Integer.toString(mDate.getDayOfMonth());

		// The "EEE" pattern gives the locale's short weekday name, which is upper-cased with the
		// same locale.
		String dayOfWeek = mDate.toString("EEE", locale).toUpperCase(locale);

		// Each view is checked because this method can run from the constructor before the views
		// are bound.
		if (mMonthView != null) {
			mMonthView.setText(monthText);
		}
		if (mDayOfMonthView != null) {
			mDayOfMonthView.setText(day);
		}
		if (mDayView != null) {
			mDayView.setText(dayOfWeek);
		}

	}

	@SuppressWarnings("incomplete-switch")
	@AfterViews
	protected void updateEventState() {
		// Only the day view is checked. The month and day-of-month views are assumed to be bound
		// whenever it is.
		if (mDayView != null) {
			int color = mEventInFutureColor;
			// A null state throws here once the views are bound. States not listed keep the future
			// color.
			switch (mEventState) {
			case InFuture:
			case Default:
			case Ready:
				color = mEventInFutureColor;
				break;
			case Done:
				color = mDoneEventColor;
				break;
			case Missed:
				color = mMissedEventColor;
				break;

			case Declined:
			case Dismissed:
				color = mDeclinedEventColor;
				break;
			}
			if(isOnPopUp()){
				color = mPopupColor;
			}
			mDayView.setTextColor(color);
			mMonthView.setTextColor(color);
			// The underline flag is OR-ed in, so the month's other paint flags are kept.
			mMonthView.setPaintFlags(mMonthView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			mDayOfMonthView.setTextColor(color);
		}
	}

	public Event.State getEventState() {
		return mEventState;
	}

	public void setEventState(Event.State eventState) {
		// Enum identity comparison: setting the current state again skips the recolor.
		if (mEventState != eventState) {
			mEventState = eventState;
			updateEventState();
		}
	}
}
