/*
 * The view is registered with its own notifier at construction. The first onFinishInflate, from
 * XML inflation or from a build method, fires the notifier so onViewChanged can apply the current
 * style. No layout is inflated here; the class only ties the style update to the end of inflation.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that runs updateStyle once the view is inflated, so the initial Green style shows
 * before any setStyle call.
 */
public final class LabelView_
    extends LabelView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onViewChanged, and so updateStyle, to the first onFinishInflate of each instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LabelView_(Context context) {
        super(context);
        init_();
    }

    public LabelView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Passes defStyle on to the superclass; the three-argument build below uses this form.
     */
    public LabelView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Views created in code are never inflated, so build runs onFinishInflate itself.
     */
    public static LabelView build(Context context) {
        LabelView_ instance = new LabelView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The notifier fires at most once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is saved and restored around the registration. Only this
        // instance's notifier gets this view as a listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LabelView build(Context context, AttributeSet attrs) {
        LabelView_ instance = new LabelView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LabelView build(Context context, AttributeSet attrs, int defStyle) {
        LabelView_ instance = new LabelView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached only through the notifier, which onFinishInflate fires once per instance.
        updateStyle();
    }

}
