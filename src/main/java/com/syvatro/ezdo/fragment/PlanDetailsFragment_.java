/*
 * Wires the plan details screen. onCreate injects the share helper, the plans and events
 * providers, the REST service and the image helper. onCreateView inflates fragment_plan_details
 * unless the superclass returns a view, and onViewCreated triggers onViewChanged through this
 * fragment's own notifier. onViewChanged stores twenty-two view references and attaches nine click
 * listeners that forward to the superclass handlers, so initViews and bind see every field already
 * assigned. findViewById reads from contentView_, which is set in onCreateView and cleared in
 * onDestroyView.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.net.AppRestService_;
import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider_;
import com.syvatro.ezdo.util.ImageHelper_;
import com.syvatro.ezdo.util.ShareHelper_;
import com.syvatro.ezdo.widget.DetailedPlanProgress;
import com.syvatro.ezdo.widget.PlanStateButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_plan_details, injects the helpers and providers, binds the plan card's views
 * and wires its buttons; initViews and then bind run last.
 */
public final class PlanDetailsFragment_ extends PlanDetailsFragment implements HasViews, OnViewChangedListener {

    /**
     * Only listeners registered during this fragment's onCreate are attached here, and that is
     * just this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ runs attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the five beans are set when the superclass's onCreate
        // executes; getActivity() is available because onCreate follows attachment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before, so this one stays private to this
        // fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView this returns null, so lookups made then would
        // leave fields null and add no listeners.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.fragment_plan_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing it makes findViewById return null between views and releases the old hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mShareHelper = ShareHelper_.getInstance_(getActivity());
        mPlansProvider = DBPlansProvider_.getInstance_(getActivity());
        mEventsProvider = DBEventsProvider_.getInstance_(getActivity());
        mRestService = AppRestService_.getInstance_(getActivity());
        mImageHelper = ImageHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The superclass's onViewCreated runs first, before any of the fields below are assigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the layout has a different widget under that id;
        // an id missing from the layout leaves its field null without error.
        mImageView = ((ImageView) hasViews.findViewById(R.id.img));
        mDescr = ((WebView) hasViews.findViewById(R.id.descr));
        mTitleView = ((TextView) hasViews.findViewById(R.id.title));
        mEventsCounterView = ((TextView) hasViews.findViewById(R.id.events_counter));
        mDownloadsCounterView = ((TextView) hasViews.findViewById(R.id.downloads_counter));
        mDetailedPlanProgressView = ((DetailedPlanProgress) hasViews.findViewById(R.id.progress));
        mLikeView = hasViews.findViewById(R.id.like);
        mPlanStateButton = ((PlanStateButton) hasViews.findViewById(R.id.play_pause));
        // sync, trash, like, expand, collapse and play_pause are stored as fields here and also
        // receive click listeners below.
        mSync = hasViews.findViewById(R.id.sync);
        mTrash = hasViews.findViewById(R.id.trash);
        mExpand = hasViews.findViewById(R.id.expand);
        mCollapse = hasViews.findViewById(R.id.collapse);
        mShadowView = hasViews.findViewById(R.id.shadow);
        mUserAvatarImageView = ((ImageView) hasViews.findViewById(R.id.user_avatar));
        mBottomBarView = hasViews.findViewById(R.id.bottom_bar);
        mBottomBar = hasViews.findViewById(R.id.bottom_bar_stroke);
        mProgressBottomSeparatorView = hasViews.findViewById(R.id.bottom_bar_stroke);
        mShareView = hasViews.findViewById(R.id.share);
        mShareSeparatorView = hasViews.findViewById(R.id.share_separator);
        mRatingView = ((RatingBar) hasViews.findViewById(R.id.rating));
        mRateSeparatorView = hasViews.findViewById(R.id.rate_separator);
        mTrashSeparatorView = hasViews.findViewById(R.id.trash_separator);
        {
            // menu and back are not stored in fields; they only get listeners.
            View view = hasViews.findViewById(R.id.menu);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // menu, sync and like pass the clicked view to their handler; the other
                        // six handlers take no arguments.
                        PlanDetailsFragment_.this.onMenuClicked(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.sync);
            // The null check per view means a layout without this button simply gets no handler.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanDetailsFragment_.this.onSyncClicked(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanDetailsFragment_.this.onBack();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.collapse);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanDetailsFragment_.this.onCollapseClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.expand);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanDetailsFragment_.this.onExpandClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.like);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanDetailsFragment_.this.onLikeClicked(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.play_pause);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same view is held as mPlanStateButton above, and its clicks reach
                        // onPlayPauseClicked through this listener.
                        PlanDetailsFragment_.this.onPlayPauseClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.trash);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanDetailsFragment_.this.onTrashClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.share);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlanDetailsFragment_.this.onShareClicked();
                    }
                });
            }
        }
        // Both run on every view creation, so a recreated view is initialised and bound again.
        initViews();
        bind();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PlanDetailsFragment> {

        @Override
        public PlanDetailsFragment build() {
            // Returning the subclass means fragments built through builder() get the injection and
            // view wiring above.
            PlanDetailsFragment_ fragment_ = new PlanDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
