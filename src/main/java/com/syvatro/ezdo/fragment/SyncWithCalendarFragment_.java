/*
 * Supplies the view for the calendar sync page, inflating its layout when the parent returns none,
 * plus a builder that passes any collected arguments to a new instance.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvatro.ezdo.R;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Inflates fragment_sync_calendar; the page has nothing to bind.
 */
public final class SyncWithCalendarFragment_ extends SyncWithCalendarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept local because with no views to bind, no stored root or findViewById override is
        // needed; inflation is unattached since the framework adds the returned view.
        View contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sync_calendar, container, false);
        }
        return contentView_;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SyncWithCalendarFragment> {

        @Override
        public SyncWithCalendarFragment build() {
            SyncWithCalendarFragment_ fragment_ = new SyncWithCalendarFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
