/*
 * Extends AboutTabFragment. In onCreate it reads the event argument and looks up four helper
 * instances. When the base onCreateView returns null, it inflates fragment_event_about. Once the
 * view is created, it binds twelve views, attaches nine click handlers and runs the base setup
 * methods. contentView_ holds the inflated root from onCreateView to onDestroyView, and
 * onViewChanged finds its views through findViewById on it. FragmentBuilder_ creates the fragment
 * with the argument bundle it has collected.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider_;
import com.syvatro.ezdo.util.EventActionHelper_;
import com.syvatro.ezdo.util.ShareHelper_;
import com.syvatro.ezdo.widget.PlanStateButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutTabFragment_ extends AboutTabFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key read by injectFragmentArguments_; the value must be a Parcelable event.
     */
    public final static String EVENT_ARG = "event";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of this fragment's view; null outside the onCreateView to onDestroyView span.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ and super.onCreate run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so the base already sees the event and the helpers.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks up views in this fragment's own layout; null before onCreateView and after
     * onDestroyView.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins; only null falls back to inflating the layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_event_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that findViewById returns null once the view is gone, and the old view tree
        // is not held.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is non-null here because init_ runs from onCreate, while the fragment is
        // attached.
        mEventActionHelper = EventActionHelper_.getInstance_(getActivity());
        mEventsProvider = DBEventsProvider_.getInstance_(getActivity());
        mShareHelper = ShareHelper_.getInstance_(getActivity());
        mPlansProvider = DBPlansProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated; each new view, such as after a return from the back
        // stack, rebinds the fields and reruns setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutTabFragment_.FragmentBuilder_ builder() {
        return new AboutTabFragment_.FragmentBuilder_();
    }

    /**
     * Binds views, then attaches click listeners to the views found, then runs the @AfterViews
     * methods in order: init, bindData, startTimer.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mDescr = ((WebView) hasViews.findViewById(R.id.descr));
        mStatusButton = ((Button) hasViews.findViewById(R.id.status));
        mDoneView = ((TextView) hasViews.findViewById(R.id.done));
        mCommentButton = ((ImageView) hasViews.findViewById(R.id.comment));
        mDismissButton = ((ImageView) hasViews.findViewById(R.id.dismiss));
        mCalenderButton = hasViews.findViewById(R.id.calendar);
        mCalendarSeparator = hasViews.findViewById(R.id.calendar_separator);
        mDismissPopupBtn = ((Button) hasViews.findViewById(R.id.dismiss_popup_btn));
        mPlanStateButton = ((PlanStateButton) hasViews.findViewById(R.id.play_pause));
        mIconsView = hasViews.findViewById(R.id.icons);
        mControlsView = hasViews.findViewById(R.id.event_controls);
        mDismissSeparator = hasViews.findViewById(R.id.dismiss_separator);
        // Each listener is attached only if its view exists, so a layout without one of these ids
        // does not crash.
        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutTabFragment_.this.onDismissClicked(view);
                }

            });
        }
        {
            // Views with no field are looked up only to attach their click handler.
            View view = hasViews.findViewById(R.id.image_restore);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AboutTabFragment_.this.onCollapseClick();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.maximize);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AboutTabFragment_.this.onExpandClick();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.date);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AboutTabFragment_.this.onDateClicked();
                    }

                });
            }
        }
        if (mCalenderButton != null) {
            mCalenderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutTabFragment_.this.onMoveClicked();
                }

            });
        }
        if (mCommentButton != null) {
            mCommentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutTabFragment_.this.onCommentClicked();
                }

            });
        }
        if (mDismissPopupBtn != null) {
            mDismissPopupBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutTabFragment_.this.onDismissPopupClicked();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.share);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AboutTabFragment_.this.onShareClicked();
                    }

                });
            }
        }
        if (mStatusButton != null) {
            mStatusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutTabFragment_.this.onStatusClicked();
                }

            });
        }
        init();
        bindData();
        startTimer();
    }

    /**
     * Only keys present in the arguments overwrite fields.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(EVENT_ARG)) {
                // Unlike a missing key, a present key replaces the event, even when its value is
                // null.
                event = args_.getParcelable(EVENT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AboutTabFragment_.FragmentBuilder_, AboutTabFragment>
    {

        @Override
        public AboutTabFragment build() {
            AboutTabFragment_ fragment_ = new AboutTabFragment_();
            // The builder's bundle becomes the fragment's arguments, which
            // injectFragmentArguments_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
