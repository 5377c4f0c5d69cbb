/*
 * Subclass of EventAlarmFragment that supplies its dependencies and views through one private
 * OnViewChangedNotifier. onCreate injects the events provider; onCreateView inflates
 * fragment_event_alarm unless the parent already returned a view; onViewCreated fires the
 * notifier. The notifier then calls onViewChanged, which binds the title, time and description
 * text views, wires the done, snooze, decline, move and open buttons, and finally calls bind.
 * findViewById searches only the held content view. Instances come from builder(), which hands its
 * argument bundle to the new fragment.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.provider.DBEventsProvider_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventAlarmFragment_ extends EventAlarmFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the previous
        // one. Restoring the previous notifier afterwards means the registration in init_ lands on
        // this fragment's notifier and not on another fragment's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so mEventsProvider is already set when the parent's
        // onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // contentView_ is null until onCreateView stores a view and again after onDestroyView, so
        // lookups outside that window return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view, and the layout is inflated only when it returns
        // null. attachToRoot is false because the framework adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_alarm, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference releases the old hierarchy and makes findViewById return null
        // until the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is used as the context here; it is read during onCreate, when the fragment
        // is already attached.
        mEventsProvider = DBEventsProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners run only after the root view exists, so every findViewById call in
        // onViewChanged can reach contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EventAlarmFragment_.FragmentBuilder_ builder() {
        return new EventAlarmFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and a view of another type under the id throws
        // ClassCastException at the cast.
        mTitle = ((TextView) hasViews.findViewById(R.id.title));
        mTime = ((TextView) hasViews.findViewById(R.id.time));
        mDescr = ((TextView) hasViews.findViewById(R.id.descr));
        {
            // Each button is wired only if the layout contains it, so a layout without one of
            // these ids skips that listener instead of failing.
            View view = hasViews.findViewById(R.id.done);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EventAlarmFragment_.this.onDoneClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.snooze);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EventAlarmFragment_.this.onSnoozeClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.decline);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EventAlarmFragment_.this.onDeclineClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.move);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EventAlarmFragment_.this.onMoveClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.open);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EventAlarmFragment_.this.onOpenClicked();
                    }

                });
            }
        }
        // bind runs last, after all three text fields and the button listeners above are in place.
        bind();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EventAlarmFragment_.FragmentBuilder_, EventAlarmFragment>
    {

        @Override
        public EventAlarmFragment build() {
            // args is the bundle filled through the builder; it is attached before the fragment is
            // returned, so the fragment can read it once it is created.
            EventAlarmFragment_ fragment_ = new EventAlarmFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
