/*
 * Hooks VideoFragment into the lifecycle. Before super.onCreate, onCreate registers the fragment
 * on its own notifier, copies the Event argument and obtains the image helper. onCreateView keeps
 * or inflates fragment_video. onViewCreated fires the notifier, so onViewChanged binds the preview
 * image, routes its clicks to onImgClicked and then runs initPreview. Activity results with
 * request code 1 are passed to onResult.
 */
package com.syvatro.ezdo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.util.ImageHelper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFragment_ extends VideoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * This key is used both by the builder's event setter and by injectFragmentArguments_.
     */
    public final static String EVENT_ARG = "event";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations do not attach to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Lookups return null while no root view is held, that is before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed hierarchy so findViewById no longer reaches it.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity is set by the time onCreate runs, so the helper is obtained with the
        // attached activity.
        mImageHelper = ImageHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoFragment_.FragmentBuilder_ builder() {
        return new VideoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPreviewView = ((ImageView) hasViews.findViewById(R.id.img));
        // The listener is set only when the preview view exists; initPreview still runs either
        // way.
        if (mPreviewView != null) {
            mPreviewView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VideoFragment_.this.onImgClicked();
                }

            });
        }
        initPreview();
    }

    /**
     * Only results of requests started from this fragment arrive here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 reaches onResult, with the result code and intent passed unchanged;
        // other codes stop after super.
        switch (requestCode) {
            case 1:
                VideoFragment_.this.onResult(resultCode, data);
                break;
        }
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(EVENT_ARG)) {
                // Expects a Parcelable Event, as written by the builder's event setter; an absent
                // key leaves event unchanged.
                event = args_.getParcelable(EVENT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<VideoFragment_.FragmentBuilder_, VideoFragment>
    {

        @Override
        public VideoFragment build() {
            VideoFragment_ fragment_ = new VideoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public VideoFragment_.FragmentBuilder_ event(Event event) {
            args.putParcelable(EVENT_ARG, event);
            return this;
        }

    }

}
