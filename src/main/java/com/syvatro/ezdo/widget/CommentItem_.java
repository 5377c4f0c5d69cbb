/*
 * Wires CommentItem to its layout. Each constructor registers this view with its own notifier, and
 * the first onFinishInflate inflates list_comment_item into the view and fires that notifier.
 * onViewChanged then looks up the four child views into the parent's fields and hooks the
 * read-more click to onReadMoreClicked. build creates an instance in code and calls
 * onFinishInflate itself, since no XML inflation calls it there.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentItem_
    extends CommentItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate inflate and notify only once, however many times it is called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentItem_(Context context) {
        super(context);
        init_();
    }

    public CommentItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CommentItem build(Context context) {
        CommentItem_ instance = new CommentItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_comment_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current global notifier, so this view's own notifier is swapped
        // in for the call and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommentItem build(Context context, AttributeSet attrs) {
        CommentItem_ instance = new CommentItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mReadMoreView = ((TextView) hasViews.findViewById(R.id.read_more));
        mTextView = ((TextView) hasViews.findViewById(R.id.text));
        mDateView = ((TextView) hasViews.findViewById(R.id.date));
        mUserNameView = ((TextView) hasViews.findViewById(R.id.username));
        // Without a read_more view in the layout, the click hookup is skipped.
        if (mReadMoreView!= null) {
            mReadMoreView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommentItem_.this.onReadMoreClicked(view);
                }

            });
        }
    }

}
