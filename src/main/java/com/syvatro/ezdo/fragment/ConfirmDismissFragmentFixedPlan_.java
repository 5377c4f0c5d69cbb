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

public final class ConfirmDismissFragmentFixedPlan_ extends ConfirmDismissFragmentFixedPlan
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_confirm_dismiss_fixed, container, false);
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConfirmDismissFragmentFixedPlan_.FragmentBuilder_ builder() {
        return new ConfirmDismissFragmentFixedPlan_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.snooze);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConfirmDismissFragmentFixedPlan_.this.onSnoozeClicked();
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
                        ConfirmDismissFragmentFixedPlan_.this.onDeclineClicked();
                    }

                });
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ConfirmDismissFragmentFixedPlan_.FragmentBuilder_, ConfirmDismissFragmentFixedPlan>
    {

        @Override
        public ConfirmDismissFragmentFixedPlan build() {
            ConfirmDismissFragmentFixedPlan_ fragment_ = new ConfirmDismissFragmentFixedPlan_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
