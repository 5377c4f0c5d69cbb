/*
 * Builds PlanStateButton instances with their state texts loaded: each constructor runs init_,
 * which reads the plan_state string array from resources into mStateTexts. The static build
 * methods construct an instance and call onFinishInflate themselves. init_ swaps this view's
 * notifier in as the current one and restores the previous one afterwards, and onFinishInflate
 * notifies it only on the first call.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanStateButton_
    extends PlanStateButton
    implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PlanStateButton_(Context context) {

        super(context);
        init_();

    }

    public PlanStateButton_(Context context, AttributeSet attrs) {

        super(context, attrs);
        init_();

    }

    public PlanStateButton_(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init_();

    }

    public static PlanStateButton build(Context context) {

        PlanStateButton_ instance = new PlanStateButton_(context);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onFinishInflate() {

        // The flag makes the notification run once, whether onFinishInflate is reached through
        // build, through layout inflation or both.
        if (!alreadyInflated_) {

            alreadyInflated_ = true;

            onViewChangedNotifier_.notifyViewChanged(this);

        }

        super.onFinishInflate();

    }

    private void init_() {

        // The displaced notifier is restored below, so the swap lasts only for this setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);

        mStateTexts = getContext().getResources().getStringArray(R.array.plan_state);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    public static PlanStateButton build(Context context, AttributeSet attrs) {

        PlanStateButton_ instance = new PlanStateButton_(context, attrs);
        instance.onFinishInflate();
        return instance;

    }

    public static PlanStateButton build(Context context, AttributeSet attrs, int defStyle) {

        PlanStateButton_ instance = new PlanStateButton_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;

    }

}
