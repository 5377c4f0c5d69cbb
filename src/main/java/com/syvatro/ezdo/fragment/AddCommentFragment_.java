/*
 * Extends AddCommentFragment. In onCreate it reads the eventId argument. When the base
 * onCreateView returns null, it inflates fragment_add_comment. After onViewCreated it binds the
 * text field and the save button, attaches the save and cancel clicks, and calls loadComment.
 * findViewById searches contentView_, which lives from onCreateView to onDestroyView.
 * FragmentBuilder_.eventId stores the id under the key read back in onCreate, so
 * builder().eventId(id).build() gives a fragment that loads and saves the comment for that id.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.syvatro.ezdo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddCommentFragment_ extends AddCommentFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by FragmentBuilder_.eventId and injectFragmentArguments_.
     */
    public final static String EVENT_ID_ARG = "eventId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener that init_ registers attaches to this fragment's notifier, which is current
        // only until the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before the view is created or after it is destroyed, so bindings made then are
     * null.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback when the base class supplies no view; attachToRoot is false because the
            // fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_add_comment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the destroyed view tree is not searched or kept.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the arguments before the base onCreate, so eventId is set from the start.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated, so binding and loadComment run on the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddCommentFragment_.FragmentBuilder_ builder() {
        return new AddCommentFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mText = ((EditText) hasViews.findViewById(R.id.text));
        // The save button is kept as a field because onSaveClicked disables and re-enables it.
        mSave = ((Button) hasViews.findViewById(R.id.save));
        if (mSave != null) {
            mSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddCommentFragment_.this.onSaveClicked();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.cancel);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AddCommentFragment_.this.onCancelClicked();
                    }

                });
            }
        }
        // Called last, so mText is already bound when the loaded comment is written into it.
        loadComment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(EVENT_ID_ARG)) {
                // Without this argument eventId stays at its default of 0, and loadComment
                // requests that id.
                eventId = args_.getLong(EVENT_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AddCommentFragment_.FragmentBuilder_, AddCommentFragment>
    {

        @Override
        public AddCommentFragment build() {
            AddCommentFragment_ fragment_ = new AddCommentFragment_();
            // The collected arguments reach the fragment, to be read by injectFragmentArguments_
            // in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AddCommentFragment_.FragmentBuilder_ eventId(long eventId) {
            // Written as a long, matching the getLong read in injectFragmentArguments_.
            args.putLong(EVENT_ID_ARG, eventId);
            return this;
        }

    }

}
