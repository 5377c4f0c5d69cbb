/*
 * Subclass of MoveEventFragment that injects the plan and event ids and both providers in
 * onCreate, then calls init before the parent's onCreate. onCreateView supplies
 * fragment_move_event, and onViewCreated fires the private notifier. Its onViewChanged binds the
 * save button and five text views, wires the save, date and time clicks, and then calls
 * showBorders and updateSelected. FragmentBuilder_ adds planId and eventId setters, which write
 * into the bundle that injectFragmentArguments_ later reads.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoveEventFragment_ extends MoveEventFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These are the argument keys shared by the builder setters and injectFragmentArguments_;
     * changing either key on only one side breaks the round trip.
     */
    public final static String PLAN_ID_ARG = "planId";
    public final static String EVENT_ID_ARG = "eventId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the ids, providers and init are all done before the
        // parent's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // findViewById returns null outside the onCreateView to onDestroyView span.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the parent returned no view, and it is not attached
            // to the container here.
            contentView_ = inflater.inflate(R.layout.fragment_move_event, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field releases the destroyed hierarchy.
        contentView_ = null;
    }

    /**
     * The ids must be read before init (@AfterInject), which starts loading the plan with them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both providers are assigned before init runs, along with the ids.
        mEventsProvider = DBEventsProvider_.getInstance_(getActivity());
        mPlansProvider = DBPlansProvider_.getInstance_(getActivity());
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MoveEventFragment_.FragmentBuilder_ builder() {
        return new MoveEventFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mSave is kept as a field and also gets its click listener below; this click handler,
        // unlike the others, receives the clicked view.
        mSave = ((Button) hasViews.findViewById(R.id.ok));
        mSelected = ((TextView) hasViews.findViewById(R.id.selected));
        mSelectedTitle = ((TextView) hasViews.findViewById(R.id.selected_title));
        mBorders = ((TextView) hasViews.findViewById(R.id.borders));
        mBorderFrom = ((TextView) hasViews.findViewById(R.id.from_range));
        mBorderTo = ((TextView) hasViews.findViewById(R.id.to_range));
        if (mSave != null) {
            mSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MoveEventFragment_.this.onSaveClicked(view);
                }

            });
        }
        {
            // The date and time ids are only wired for clicks, not stored, and each one is skipped
            // if absent.
            View view = hasViews.findViewById(R.id.date);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MoveEventFragment_.this.onDateSelectClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.time);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MoveEventFragment_.this.onTimeSelectClicked();
                    }

                });
            }
        }
        // showBorders and updateSelected run after the text views are bound.
        showBorders();
        updateSelected();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves planId or eventId at its current value.
        if (args_ != null) {
            if (args_.containsKey(PLAN_ID_ARG)) {
                planId = args_.getLong(PLAN_ID_ARG);
            }
            if (args_.containsKey(EVENT_ID_ARG)) {
                eventId = args_.getLong(EVENT_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MoveEventFragment_.FragmentBuilder_, MoveEventFragment>
    {

        @Override
        public MoveEventFragment build() {
            MoveEventFragment_ fragment_ = new MoveEventFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * This stores the id under PLAN_ID_ARG and returns the builder for chaining. For example,
         * builder().planId(5).eventId(9).build() gives arguments that injectFragmentArguments_
         * reads back as planId 5 and eventId 9.
         */
        public MoveEventFragment_.FragmentBuilder_ planId(long planId) {
            args.putLong(PLAN_ID_ARG, planId);
            return this;
        }

        /**
         * This stores the id under EVENT_ID_ARG; calling the setter twice keeps the last value.
         */
        public MoveEventFragment_.FragmentBuilder_ eventId(long eventId) {
            args.putLong(EVENT_ID_ARG, eventId);
            return this;
        }

    }

}
