/*
 * Completes SocialEventItemView with view setup: each constructor registers this view on its own
 * notifier, and the first onFinishInflate inflates list_social_event_item into the view and
 * notifies, which runs onViewChanged to look up the name, comment and description text views.
 * Until then those fields are null, so bind must come after onFinishInflate; the build methods
 * create an instance and make that call themselves.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialEventItemView_
    extends SocialEventItemView
    implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SocialEventItemView_(Context context) {

        super(context);
        init_();

    }

    public SocialEventItemView_(Context context, AttributeSet attrs) {

        super(context, attrs);
        init_();

    }

    public static SocialEventItemView build(Context context) {

        SocialEventItemView_ instance = new SocialEventItemView_(context);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onFinishInflate() {

        // The flag keeps the layout from being inflated twice when onFinishInflate runs from both
        // build and the inflater.
        if (!alreadyInflated_) {

            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_social_event_item, this);

            onViewChangedNotifier_.notifyViewChanged(this);

        }

        super.onFinishInflate();

    }

    private void init_() {

        // The previous notifier is restored right after registration, so the swap covers only this
        // view's setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    public static SocialEventItemView build(Context context, AttributeSet attrs) {

        SocialEventItemView_ instance = new SocialEventItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;

    }

    @Override
    public void onViewChanged(HasViews hasViews) {

        mNameView = ((TextView) hasViews.findViewById(R.id.name));
        mCommentView = ((TextView) hasViews.findViewById(R.id.comment));
        mDescrView = ((TextView) hasViews.findViewById(R.id.descr));

    }

}
