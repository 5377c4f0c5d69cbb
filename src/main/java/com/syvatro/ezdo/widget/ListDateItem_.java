/*
 * Concrete view that inflates widget_list_date_item into the ListDateItem and binds its fields
 * through the androidannotations notifier. Each constructor calls init_, which reads the five
 * colors and registers this object on the instance's own notifier. onFinishInflate inflates the
 * layout once and fires that notifier. The notifier then calls onViewChanged, which looks up the
 * three text views and applies the state colors and the date text. The build factories call
 * onFinishInflate themselves for views created in code.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListDateItem_ extends ListDateItem implements HasViews, OnViewChangedListener {

    /**
     * onFinishInflate can run both from build and from the framework. This flag keeps the layout
     * from being inflated and added twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListDateItem_(Context context) {
        super(context);
        init_();
    }

    public ListDateItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ListDateItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ListDateItem build(Context context) {
        ListDateItem_ instance = new ListDateItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
	public void onFinishInflate() {
        // The super call below runs every time, but inflating and notifying happen only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_list_date_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's, so that the registration
        // lands on it. It is restored afterwards so the other views built around this one are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The colors are read here, before inflation, so that updateEventState already has them
        // when onViewChanged runs.
        mDeclinedEventColor = resources_.getColor(R.color.declined_event_color);
        mEventInFutureColor = resources_.getColor(R.color.event_in_future);
        mMissedEventColor = resources_.getColor(R.color.missed_event_color);
        mPopupColor = resources_.getColor(R.color.popup_date_color);
        mDoneEventColor = resources_.getColor(R.color.event_done);
        
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ListDateItem build(Context context, AttributeSet attrs) {
        ListDateItem_ instance = new ListDateItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ListDateItem build(Context context, AttributeSet attrs, int defStyle) {
        ListDateItem_ instance = new ListDateItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMonthView = ((TextView) hasViews.findViewById(R.id.month));
        mDayView = ((TextView) hasViews.findViewById(R.id.day));
        mDayOfMonthView = ((TextView) hasViews.findViewById(R.id.dayOfMonth));
        // Colors are applied before text. Both methods now see bound views and the state and date
        // stored by the constructor.
        updateEventState();
        updateText();
    }

}
