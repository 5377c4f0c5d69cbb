/*
 * Completes PopupRatio with view setup: each constructor registers this view as a listener on its
 * own notifier, and the first onFinishInflate inflates popup_ratio into the view and notifies,
 * which runs onViewChanged. That looks up the RatingBar into mBar and calls init, so the bar is
 * usable only after onFinishInflate; build makes that call for code that creates the view
 * directly.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopupRatio_
    extends PopupRatio
    implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopupRatio_(Context context) {

        super(context);
        init_();

    }

    public PopupRatio_(Context context, AttributeSet attrs) {

        super(context, attrs);
        init_();

    }

    public static PopupRatio build(Context context) {

        PopupRatio_ instance = new PopupRatio_(context);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onFinishInflate() {

        // Guards against inflating the layout twice when both build and the inflater call this
        // method.
        if (!alreadyInflated_) {

            alreadyInflated_ = true;
            inflate(getContext(), R.layout.popup_ratio, this);

            onViewChangedNotifier_.notifyViewChanged(this);

        }

        super.onFinishInflate();

    }

    private void init_() {

        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    public static PopupRatio build(Context context, AttributeSet attrs) {

        PopupRatio_ instance = new PopupRatio_(context, attrs);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onViewChanged(HasViews hasViews) {

        // The cast requires the view with id ratio to be a RatingBar.
        mBar = ((RatingBar) hasViews.findViewById(R.id.ratio));

        init();

    }

}
