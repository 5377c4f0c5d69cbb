/*
 * Subclass of DetailedPlanProgress that fills its injected fields, inflates its layout and binds
 * its child views. Both constructors run init_, which sets the inflater and events provider fields
 * and then calls the parent's init() while this instance's notifier is the current one.
 * onFinishInflate inflates widget_detailed_plan_progress into this view and fires the notifier,
 * which calls onViewChanged to look up the marker and bar views. The static build methods create
 * an instance from code and finish inflation themselves.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.provider.DBEventsProvider_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailedPlanProgress_
    extends DetailedPlanProgress
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time inflation, so a second onFinishInflate call (for example from build and
     * then again) does not add the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailedPlanProgress_(Context context) {
        super(context);
        init_();
    }

    public DetailedPlanProgress_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DetailedPlanProgress build(Context context) {
        DetailedPlanProgress_ instance = new DetailedPlanProgress_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_detailed_plan_progress, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one, so the registration below lands on it;
        // the previous notifier is put back at the end so views created around this one keep their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLayoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mEventsProvider = DBEventsProvider_.getInstance_(getContext());
        // init runs before inflation, so it can use the inflater and provider but mHerePoint and
        // mBar are not yet set; onViewChanged fills them later.
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DetailedPlanProgress build(Context context, AttributeSet attrs) {
        DetailedPlanProgress_ instance = new DetailedPlanProgress_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mHerePoint = hasViews.findViewById(R.id.herepoint);
        mBar = ((LinearLayout) hasViews.findViewById(R.id.content));
    }

}
