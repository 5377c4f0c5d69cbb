/*
 * Subclass of FriendsTabFragment that reads its event from the arguments and then hands off to the
 * parent once the view exists. In onCreate, init_ registers the fragment with a private notifier
 * and copies the event argument. onCreateView supplies fragment_event_friends, and onViewCreated
 * fires onViewChanged, which calls init and then bindData. Because the event is read in onCreate,
 * it is available to both of those calls.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvatro.ezdo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FriendsTabFragment_ extends FriendsTabFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * This is the argument key for the event Parcelable. FragmentBuilder_ here has no setter for
     * it, so the key has to be put into the argument bundle directly.
     */
    public final static String EVENT_ARG = "event";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so event is set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // findViewById returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the parent returned no view.
            contentView_ = inflater.inflate(R.layout.fragment_event_friends, container, false);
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
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FriendsTabFragment_.FragmentBuilder_ builder() {
        return new FriendsTabFragment_.FragmentBuilder_();
    }

    /**
     * No views are bound; init adds the child feed, then bindData passes it the ids.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
        bindData();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or missing key leaves event unchanged.
        if (args_ != null) {
            if (args_.containsKey(EVENT_ARG)) {
                event = args_.getParcelable(EVENT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FriendsTabFragment_.FragmentBuilder_, FriendsTabFragment>
    {

        @Override
        public FriendsTabFragment build() {
            FriendsTabFragment_ fragment_ = new FriendsTabFragment_();
            // The builder's argument bundle is set on the fragment before the fragment is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
