/*
 * Each constructor registers the view with its own notifier. The first onFinishInflate inflates
 * the header layout into the view and fires that notifier. The notifier calls onViewChanged, which
 * looks up the child views, wires the back button and then calls bind. The alreadyInflated_ flag
 * keeps the inflation and binding to one pass per instance.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates widget_comments_header, binds back, title and picture, wires the back
 * click and then runs bind.
 */
public final class CommentsHeader_
    extends CommentsHeader
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so any later call skips inflating and rebinding and only
     * reaches the superclass.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Owned by this instance: init_ registers the view on it, and onFinishInflate fires it once
     * the layout's children exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentsHeader_(Context context) {
        super(context);
        init_();
    }

    public CommentsHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The framework calls onFinishInflate only for views inflated from XML, so a header made in
     * code gets its layout and bindings from this call.
     */
    public static CommentsHeader build(Context context) {
        CommentsHeader_ instance = new CommentsHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated at most once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_comments_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this instance's notifier current and returns the previous one.
        // Registration goes to the current notifier, and putting the previous one back keeps later
        // registrations elsewhere from landing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommentsHeader build(Context context, AttributeSet attrs) {
        CommentsHeader_ instance = new CommentsHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups run before bind below, so bind sees the fields filled in.
        mBack = ((ImageView) hasViews.findViewById(R.id.back));
        mTitleView = ((TextView) hasViews.findViewById(R.id.title));
        mImageView = ((ImageView) hasViews.findViewById(R.id.img));
        if (mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CommentsHeader_.this.onBackClicked(view);
                }
            });
        }
        // Runs after the lookups and the click wiring, so anything it shows already has its views
        // and handler.
        bind();
    }

}
