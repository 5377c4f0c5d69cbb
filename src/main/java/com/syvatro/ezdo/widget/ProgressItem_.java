/*
 * On the first onFinishInflate, whether from XML inflation or from a build method, this view
 * inflates the progress layout into itself. The notifier is fired after that, but nothing is
 * registered on it, so no callback runs and no fields are bound.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates list_progress_view. It has no views to bind.
 */
public final class ProgressItem_
    extends ProgressItem
    implements HasViews
{

    /**
     * Set on the first onFinishInflate so the layout is never added twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProgressItem_(Context context) {
        super(context);
        init_();
    }

    public ProgressItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A directly constructed instance has no children until onFinishInflate runs; this method
     * makes that call before returning.
     */
    public static ProgressItem build(Context context) {
        ProgressItem_ instance = new ProgressItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated at most once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this view as the root adds the layout's views as its own children.
            inflate(getContext(), R.layout.list_progress_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Nothing to inject: the notifier is swapped in and straight back out.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ProgressItem build(Context context, AttributeSet attrs) {
        ProgressItem_ instance = new ProgressItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
