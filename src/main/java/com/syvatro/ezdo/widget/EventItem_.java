/*
 * Subclass of EventItem that fills the fields and click handlers its annotations declare. Both
 * constructors run init_, which reads the four state colors from resources and then calls
 * initLayout. onFinishInflate inflates list_event_item into the row and fires the notifier, which
 * calls onViewChanged to look up each child view by id and attach click listeners that forward to
 * the parent's handlers. build creates a row from code and finishes inflation right away.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventItem_
    extends EventItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time inflation so calling onFinishInflate again does not add the layout
     * twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EventItem_(Context context) {
        super(context);
        init_();
    }

    public EventItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static EventItem build(Context context) {
        EventItem_ instance = new EventItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_event_item, this);
            // This call is what sets the view fields; bind uses them, so it must only run after
            // onFinishInflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current only while setting up, so the registration
        // lands on it; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // Colors are read in the constructor, before any bind, so bind can use them at once.
        mMissedEventColor = resources_.getColor(R.color.missed_event_color);
        mEventInFutureColor = resources_.getColor(R.color.event_in_future);
        mDeclinedEventColor = resources_.getColor(R.color.declined_event_color);
        mEventDoneColor = resources_.getColor(R.color.event_done);
        // initLayout only sets focus behavior, so it is safe to run before the child views exist.
        initLayout();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static EventItem build(Context context, AttributeSet attrs) {
        EventItem_ instance = new EventItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLabelView = ((LabelView) hasViews.findViewById(R.id.label));
        mDismissView = ((ImageView) hasViews.findViewById(R.id.dismiss));
        mDescr = ((TextView) hasViews.findViewById(R.id.text2));
        mDateView = ((ListDateItem) hasViews.findViewById(R.id.date));
        mTitle = ((TextView) hasViews.findViewById(R.id.text1));
        mMoveView = hasViews.findViewById(R.id.calendar);
        mRingAndCalendarSeparator = hasViews.findViewById(R.id.ring_and_calendar_separator);
        mTimeView = ((TextView) hasViews.findViewById(R.id.time));
        mCommentsView = ((CommentCounter) hasViews.findViewById(R.id.comments));
        View view_share = hasViews.findViewById(R.id.share);
        // Share and menu have no fields and are looked up only to attach listeners; each null
        // check skips an id missing from the layout.
        if (view_share != null) {
            view_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventItem_.this.onShareClicked(view);
                }
            });
        }
        if (mDismissView!= null) {
            mDismissView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventItem_.this.onDismissClicked(view);
                }
            });
        }
        if (mMoveView!= null) {
            mMoveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventItem_.this.onCalenderClicked(view);
                }
            });
        }
        // The date view and the calendar view both route to onCalenderClicked.
        if (mDateView!= null) {
            mDateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventItem_.this.onCalenderClicked(view);
                }
            });
        }
        View view_menu = hasViews.findViewById(R.id.menu);
        if (view_menu != null) {
            view_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventItem_.this.onMenuClicked(view);
                }
            });
        }
        // Label clicks go to onStateClicked, and comment counter clicks below go to
        // onCommentsClicked.
        if (mLabelView!= null) {
            mLabelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventItem_.this.onStateClicked(view);
                }
            });
        }
        if (mCommentsView!= null) {
            mCommentsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventItem_.this.onCommentsClicked(view);
                }
            });
        }
    }

}
