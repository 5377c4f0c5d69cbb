package com.syvatro.ezdo.fragment;

import android.os.Bundle;

import com.syvatro.ezdo.provider.DBPlansProvider_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Reads the planId argument and injects DBPlansProvider before the dialog is built.
 */
public final class ChooseStartDateFragment_ extends ChooseStartDateFragment {

    public static final String PLAN_ID_ARG = "planId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        mPlansProvider = DBPlansProvider_.getInstance_(getActivity());
    }

    /**
     * Only keys present in the arguments are read; missing ones keep the field defaults.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PLAN_ID_ARG)) {
                planId = args_.getLong(PLAN_ID_ARG);
            }
        }
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ChooseStartDateFragment> {

        @Override
        public ChooseStartDateFragment build() {
            ChooseStartDateFragment_ fragment_ = new ChooseStartDateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ planId(long planId) {
            args.putLong(PLAN_ID_ARG, planId);
            return this;
        }
    }
}
