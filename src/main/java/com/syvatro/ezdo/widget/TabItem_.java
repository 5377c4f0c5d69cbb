/*
 * Completes TabItem with view setup: each constructor registers this view on its own notifier, and
 * the first onFinishInflate inflates view_tab into the view and notifies, which runs
 * onViewChanged. That stores the title text view in mTitleView and then calls bind, so the bind
 * call made there sees the title view in place; the build methods create an instance and trigger
 * this step themselves.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TabItem_
    extends TabItem
    implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TabItem_(Context context) {

        super(context);
        init_();

    }

    public TabItem_(Context context, AttributeSet attrs) {

        super(context, attrs);
        init_();

    }

    public static TabItem build(Context context) {

        TabItem_ instance = new TabItem_(context);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onFinishInflate() {

        // The flag keeps view_tab from being inflated twice if onFinishInflate is reached through
        // both build and the inflater.
        if (!alreadyInflated_) {

            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tab, this);

            onViewChangedNotifier_.notifyViewChanged(this);

        }

        super.onFinishInflate();

    }

    private void init_() {

        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    public static TabItem build(Context context, AttributeSet attrs) {

        TabItem_ instance = new TabItem_(context, attrs);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onViewChanged(HasViews hasViews) {

        mTitleView = ((TextView) hasViews.findViewById(R.id.title));

        bind();

    }

}
