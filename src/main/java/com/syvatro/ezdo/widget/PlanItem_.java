/*
 * Concrete view that inflates list_plan_item into the PlanItem and binds its fields through the
 * androidannotations notifier. Each constructor calls init_, which registers this object on the
 * instance's own notifier and injects the image helper. onFinishInflate inflates the layout once
 * and fires the notifier. The notifier then calls onViewChanged, which looks up every child view,
 * attaches the click handlers and finally calls initViews. The build factories call
 * onFinishInflate themselves for views created in code; callers must still call bind to show a
 * plan.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.util.ImageHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanItem_ extends PlanItem implements HasViews, OnViewChangedListener {

    /**
     * onFinishInflate may run from build and from the framework. This flag stops the layout from
     * being inflated a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PlanItem_(Context context) {
        super(context);
        init_();
    }

    public PlanItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PlanItem build(Context context) {
        PlanItem_ instance = new PlanItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
	public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_plan_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's so the registration lands
        // there. It is restored afterwards so other views being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The helper is set before inflation, so it is ready for any bind call once the views
        // exist.
        this.mImageHelper = ImageHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PlanItem build(Context context, AttributeSet attrs) {
        PlanItem_ instance = new PlanItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the id is missing from the layout. Only the click wiring
        // below checks for that; bind does not.
        mDesc = ((TextView) hasViews.findViewById(R.id.descr));
        mDetailedPlanProgressView = ((DetailedPlanProgress) hasViews.findViewById(R.id.progress));
        mRatingBarView = ((RatingBar) hasViews.findViewById(R.id.rating));
        mShareView = hasViews.findViewById(R.id.share);
        mDownloadsCounterView = ((TextView) hasViews.findViewById(R.id.downloads_counter));
        mBottomBarView = hasViews.findViewById(R.id.bottom_bar_stroke);
        mLikeView = hasViews.findViewById(R.id.like);
        mTime = ((TextView) hasViews.findViewById(R.id.time));
        mMiddleLineView = hasViews.findViewById(R.id.middle_line);
        mTitle = ((TextView) hasViews.findViewById(R.id.title));
        mEventsCounterView = ((TextView) hasViews.findViewById(R.id.events_counter));
        mPlayView = ((PlanStateButton) hasViews.findViewById(R.id.play_pause));
        mTrashView = hasViews.findViewById(R.id.trash);
        mMiddleLineView2 = hasViews.findViewById(R.id.middle_line2);
        mRatingSeparatorView = hasViews.findViewById(R.id.rating_separator);
        mShareSeparatorView = hasViews.findViewById(R.id.share_separator);
        mImage = ((ImageView) hasViews.findViewById(R.id.img));
        // Each listener just forwards to the matching handler in PlanItem, which then picks the
        // registered TypedClickListener. Views that are missing get no listener.
        if (mPlayView != null) {
            mPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanItem_.this.onPlayClicked(view);
                }
            });
        }
        if (mLikeView != null) {
            mLikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanItem_.this.onLikeClicked(view);
                }
            });
        }
        if (mShareView != null) {
            mShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanItem_.this.onShareClicked(view);
                }
            });
        }
        if (mTrashView != null) {
            mTrashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanItem_.this.onTrashClicked(view);
                }
            });
        }
        // This runs last so that initViews sees every field and click handler already in place.
        initViews();
    }

}
