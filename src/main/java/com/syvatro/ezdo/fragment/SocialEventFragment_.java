/*
 * Supplies the lifecycle hooks of SocialEventFragment. While this fragment's notifier is current,
 * onCreate reads the PlanId and EventId arguments, obtains the adapter and provider beans, and
 * calls load. onCreateView keeps or inflates fragment_social_event. onViewCreated fires the
 * notifier, so onViewChanged binds the list, progress and empty views and then calls
 * updateBusyState and initViews. The builder writes the ids under the same keys the injector
 * reads.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.SocialEventAdapter_;
import com.syvatro.ezdo.provider.SocialProvider_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialEventFragment_ extends SocialEventFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These argument keys are shared by the builder setters and injectFragmentArguments_; renaming
     * one side alone leaves the field at its default.
     */
    public final static String PLAN_ID_ARG = "PlanId";
    public final static String EVENT_ID_ARG = "EventId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations do not go to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins if it returns one; otherwise the layout is inflated unattached
        // because the framework adds the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_social_event, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    /**
     * The ids and beans are set before load (@AfterInject) sends the first request.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity is available here because onCreate follows attachment; both beans must be
        // set before load uses them two lines down.
        mAdapter = SocialEventAdapter_.getInstance_(getActivity());
        mSocialProvider = SocialProvider_.getInstance_(getActivity());
        load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SocialEventFragment_.FragmentBuilder_ builder() {
        return new SocialEventFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ListView) hasViews.findViewById(R.id.list));
        mProgress = hasViews.findViewById(R.id.progress);
        mEmpty = hasViews.findViewById(R.id.empty);
        // updateBusyState hands over the progress view before initViews, which may call
        // showLoading, runs.
        updateBusyState();
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments both ids keep their current values, which are 0 unless a setter ran
        // first.
        if (args_ != null) {
            if (args_.containsKey(PLAN_ID_ARG)) {
                PlanId = args_.getLong(PLAN_ID_ARG);
            }
            if (args_.containsKey(EVENT_ID_ARG)) {
                EventId = args_.getLong(EVENT_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SocialEventFragment_.FragmentBuilder_, SocialEventFragment>
    {

        @Override
        public SocialEventFragment build() {
            SocialEventFragment_ fragment_ = new SocialEventFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Chainable: builder().PlanId(5).EventId(9).build() yields arguments that onCreate copies
         * into PlanId 5 and EventId 9.
         */
        public SocialEventFragment_.FragmentBuilder_ PlanId(long PlanId) {
            args.putLong(PLAN_ID_ARG, PlanId);
            return this;
        }

        public SocialEventFragment_.FragmentBuilder_ EventId(long EventId) {
            args.putLong(EVENT_ID_ARG, EventId);
            return this;
        }

    }

}
