/*
 * Completes SocialPlanItemView with view setup: each constructor registers this view on its own
 * notifier, and the first onFinishInflate inflates list_social_plan_item and notifies, which runs
 * onViewChanged to look up the progress, counters and name views. Those fields stay null until
 * then, so bind has to follow onFinishInflate; the build methods construct an instance and make
 * that call in one step.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialPlanItemView_
    extends SocialPlanItemView
    implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SocialPlanItemView_(Context context) {

        super(context);
        init_();

    }

    public SocialPlanItemView_(Context context, AttributeSet attrs) {

        super(context, attrs);
        init_();

    }

    public static SocialPlanItemView build(Context context) {

        SocialPlanItemView_ instance = new SocialPlanItemView_(context);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onFinishInflate() {

        // Inflation and the notification happen only on the first call, even when both build and
        // the inflater reach this method.
        if (!alreadyInflated_) {

            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_social_plan_item, this);

            onViewChangedNotifier_.notifyViewChanged(this);

        }

        super.onFinishInflate();

    }

    private void init_() {

        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    public static SocialPlanItemView build(Context context, AttributeSet attrs) {

        SocialPlanItemView_ instance = new SocialPlanItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onViewChanged(HasViews hasViews) {

        // The casts require the layout's progress view to be a DetailedPlanProgress and its
        // counters and name views to be TextViews.
        mProgress = ((DetailedPlanProgress) hasViews.findViewById(R.id.progress));
        mCountersView = ((TextView) hasViews.findViewById(R.id.counters));
        mNameView = ((TextView) hasViews.findViewById(R.id.name));

    }

}
