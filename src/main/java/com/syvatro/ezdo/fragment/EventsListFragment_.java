/*
 * Extends EventsListFragment with its dependencies and views, using one private notifier. In
 * onCreate, init_ assigns the adapter and helper objects and starts loadEvents before the parent's
 * onCreate. onCreateView supplies the root view, and onViewCreated triggers onViewChanged, which
 * binds views and runs the follow-up calls. As a result, loading starts before any view exists,
 * while view-dependent work waits for onViewCreated. builder() creates instances that carry its
 * argument bundle.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.EventsAdapter_;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.util.EventActionHelper_;
import com.syvatro.ezdo.util.ShareHelper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_events_list. Beans are set before loadEvents runs; views and the row click
 * are bound before updateBusyState, init and initViews.
 */
public final class EventsListFragment_ extends EventsListFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ runs attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // findViewById returns null outside the span from onCreateView to onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the parent returned no view. It is not attached to
            // the container, because the framework does that.
            contentView_ = inflater.inflate(R.layout.fragment_events_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field frees the old hierarchy and makes later lookups return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAdapter = EventsAdapter_.getInstance_(getActivity());
        mEventsProvider = DBEventsProvider_.getInstance_(getActivity());
        mEventActionHelper = EventActionHelper_.getInstance_(getActivity());
        mShareHelper = ShareHelper_.getInstance_(getActivity());
        // loadEvents is called during onCreate, before onViewChanged has bound mList or mProgress.
        loadEvents();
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
        {
            // The same list is looked up a second time as an AdapterView so the row click can be
            // set. A missing id skips the listener.
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.list));
            if (view != null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked item comes from the list's own adapter and is cast to Event,
                        // so that adapter must hold Event objects or the click throws
                        // ClassCastException.
                        EventsListFragment_.this.onEventClicked(((Event) parent.getAdapter().getItem(position)));
                    }
                });
            }
        }
        // updateBusyState runs only after mProgress is bound, and init and initViews follow in
        // this order.
        updateBusyState();
        init();
        initViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, EventsListFragment> {

        @Override
        public EventsListFragment build() {
            EventsListFragment_ fragment_ = new EventsListFragment_();
            // The builder's argument bundle is set on the fragment before the fragment is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
