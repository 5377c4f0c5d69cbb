/*
 * Sets up the splash page. onCreate only registers this fragment on its own notifier, onCreateView
 * keeps or inflates the layout, and onViewCreated fires the notifier so that onViewChanged runs.
 * There, every lookup goes through findViewById, which answers only from the stored root view.
 * Each button found gets a handler that calls the matching parent method.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvatro.ezdo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_splash_image, binds the image and the three buttons, wires their clicks, then
 * runs init and placeButtons.
 */
public final class SplashImageFragment_ extends SplashImageFragment implements HasViews, OnViewChangedListener {

    /**
     * Private to this instance, so only this fragment's onViewChanged runs when its view is
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ runs attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so listeners registered after this onCreate go elsewhere.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root view to search, so every id
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent returns no view; inflated unattached because the framework
            // adds it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_splash_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed hierarchy so later lookups return null instead of stale views.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first; then the notifier calls onViewChanged with this fragment as the source
        // of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImage = ((ImageView) hasViews.findViewById(R.id.image));
        mButtonPlay = ((ImageView) hasViews.findViewById(R.id.play));
        mButtonStart = ((ImageView) hasViews.findViewById(R.id.start));
        mButtonNext = ((ImageView) hasViews.findViewById(R.id.next));
        // A cast throws ClassCastException if a layout view is not an ImageView or RelativeLayout;
        // a missing id only leaves the field null.
        container = ((RelativeLayout) hasViews.findViewById(R.id.splashContainer));
        {
            // The view is looked up again instead of reusing mButtonPlay; if the id is absent, no
            // listener is set and no error is raised.
            View view = hasViews.findViewById(R.id.play);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SplashImageFragment_.this.playClick();
                    }
                });
            }
        }
        {
            // The next and start buttons follow the same pattern, each click calling its own
            // method on the fragment.
            View view = hasViews.findViewById(R.id.next);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SplashImageFragment_.this.nextClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.start);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SplashImageFragment_.this.startClick();
                    }
                });
            }
        }
        // In declaration order: init reads the page argument before the buttons are placed.
        init();
        placeButtons();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SplashImageFragment> {

        @Override
        public SplashImageFragment build() {
            // There are no argument setters here, so the page argument reaches the fragment only
            // through the args bundle.
            SplashImageFragment_ fragment_ = new SplashImageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
