/*
 * Subclass of FixedTabsBar that completes its setup. It has no layout of its own, so
 * onFinishInflate only fires the view-changed notification once, and init_ swaps the notifier in
 * and out without registering any listener. build creates a bar from code and finishes inflation
 * immediately; tabs still appear only after setViewPager.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FixedTabsBar_
    extends FixedTabsBar
    implements HasViews
{

    /**
     * Guards the one-time notification when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FixedTabsBar_(Context context) {
        super(context);
        init_();
    }

    public FixedTabsBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FixedTabsBar build(Context context) {
        FixedTabsBar_ instance = new FixedTabsBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FixedTabsBar build(Context context, AttributeSet attrs) {
        FixedTabsBar_ instance = new FixedTabsBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
