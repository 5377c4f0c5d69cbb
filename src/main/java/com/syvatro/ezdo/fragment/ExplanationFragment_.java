/*
 * Subclass of ExplanationFragment that injects its preferences helper in onCreate and binds its
 * views in onViewChanged, which the private notifier fires from onViewCreated. init therefore runs
 * with mBrowserView, mTouchDetector and mPreferencesHelper all assigned. findViewById looks only
 * inside the content view held between onCreateView and onDestroyView. builder() creates instances
 * carrying its argument bundle.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper_;
import com.syvatro.ezdo.widget.LinearLayoutWrapper;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_explanation, injects CommonPreferencesHelper, binds the WebView and the touch
 * wrapper, and wires the skip button before init runs.
 */
public final class ExplanationFragment_ extends ExplanationFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ runs attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so mPreferencesHelper is already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // findViewById returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only if the parent returned no view; attachToRoot is false
        // because the framework attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_explanation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field releases the destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPreferencesHelper = CommonPreferencesHelper_.getInstance_(getActivity());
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
        // The view under R.id.text is cast to WebView, and R.id.touchDetector to
        // LinearLayoutWrapper; a different view type under either id throws ClassCastException.
        mBrowserView = ((WebView) hasViews.findViewById(R.id.text));
        mTouchDetector = ((LinearLayoutWrapper) hasViews.findViewById(R.id.touchDetector));
        {
            View view = hasViews.findViewById(R.id.skipButton);
            // The skip listener is wired only if the layout contains skipButton.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ExplanationFragment_.this.onSkipClicked();
                    }
                });
            }
        }
        // init runs after both views and the skip listener are bound.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ExplanationFragment> {

        @Override
        public ExplanationFragment build() {
            ExplanationFragment_ fragment_ = new ExplanationFragment_();
            // The fragment receives the builder's argument bundle before it is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
