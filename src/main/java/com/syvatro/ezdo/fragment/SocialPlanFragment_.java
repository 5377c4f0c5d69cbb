/*
 * Drives the plan's social list screen. onCreate registers the fragment with its own notifier,
 * fills fields and beans, and starts loading, all before super.onCreate. findViewById reads only
 * the stored root view, which exists between onCreateView and onDestroyView. onViewCreated fires
 * the notifier, which runs onViewChanged once per view creation.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.SocialPlanAdapter_;
import com.syvatro.ezdo.provider.SocialProvider_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_social_plan. The PlanId argument, when given, and the beans are set before
 * load runs; views are bound before updateBusyState and initViews.
 */
public final class SocialPlanFragment_ extends SocialPlanFragment implements HasViews, OnViewChangedListener {

    /**
     * This key is read in onCreate; the builder offers no setter for it, so the value is read only
     * if the arguments bundle already holds it.
     */
    public static final String PLAN_ID_ARG = "PlanId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ runs attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so registrations after this call are not
        // attached here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null outside the window from onCreateView to onDestroyView, so lookups made then find
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached because the framework adds the returned view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_social_plan, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both beans need the activity, which is attached by the time onCreate runs; load, called
        // on the next line, uses them.
        mAdapter = SocialPlanAdapter_.getInstance_(getActivity());
        mSocialProvider = SocialProvider_.getInstance_(getActivity());
        load();
    }

    /**
     * Only keys present in the arguments are read; missing ones keep the field defaults.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PLAN_ID_ARG)) {
                // getLong on this key returns 0 if the stored value is not a long.
                PlanId = args_.getLong(PLAN_ID_ARG);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ListView) hasViews.findViewById(R.id.list));
        mProgress = hasViews.findViewById(R.id.progress);
        mEmpty = hasViews.findViewById(R.id.empty);
        // updateBusyState hands over the progress view before initViews may show loading.
        updateBusyState();
        initViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SocialPlanFragment> {

        @Override
        public SocialPlanFragment build() {
            SocialPlanFragment_ fragment_ = new SocialPlanFragment_();
            // The new instance reads these arguments back in its own onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
