/*
 * Constructing the view ties it to a private notifier. The first onFinishInflate, from XML
 * inflation or from a build method, inflates the header layout and fires the notifier.
 * onViewChanged then fills the back and title fields, attaches handlers to the back and settings
 * buttons and calls bind last. A flag limits this sequence to one run per instance.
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
 * Subclass that inflates widget_details_header, binds back and title, wires the back and settings
 * clicks and then runs bind.
 */
public final class DetailsHeader_
    extends DetailsHeader
    implements HasViews, OnViewChangedListener
{

    /**
     * Becomes true on the first onFinishInflate; later calls then skip inflation and binding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailsHeader_(Context context) {
        super(context);
        init_();
    }

    public DetailsHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views built in code are never inflated by the framework, so this calls onFinishInflate to
     * inflate and bind before returning.
     */
    public static DetailsHeader build(Context context) {
        DetailsHeader_ instance = new DetailsHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated at most once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_details_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this instance's one only while this view registers,
        // then restored. This way the listener lands on this view's own notifier and nowhere else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DetailsHeader build(Context context, AttributeSet attrs) {
        DetailsHeader_ instance = new DetailsHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null here; the click wiring below checks mBack for null first.
        mBack = ((ImageView) hasViews.findViewById(R.id.back));
        mTitleView = ((TextView) hasViews.findViewById(R.id.title));
        if (mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DetailsHeader_.this.onBackClicked(view);
                }
            });
        }
        // The settings button is not kept in a field. It is looked up only to attach
        // onMenuClicked, and the wiring is skipped when the layout has no such id.
        View view_ibtnSettings = hasViews.findViewById(R.id.ibtnSettings);
        if (view_ibtnSettings != null) {
            view_ibtnSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DetailsHeader_.this.onMenuClicked(view);
                }
            });
        }
        // Called last, once the fields are set and both click handlers are in place.
        bind();
    }

}
