/*
 * Carries CalendarsListDialog's title through a fragment arguments Bundle. The builder exposes
 * only titleId, storing it under TITLE_ID_ARG. build() returns this subclass with that Bundle as
 * its arguments. onCreate copies every present key into the inherited fields before
 * super.onCreate, so onCreateDialog reads them. The other six keys are read only if the arguments
 * Bundle is filled in some other way.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Reads the arguments CalendarsListDialog inherits from BaseConfirmationDialog; callers pass only
 * the title.
 */
public final class CalendarsListDialog_ extends CalendarsListDialog {

    /**
     * The same key strings as BaseConfirmationDialog_'s, so both read the same argument layout.
     */
    public static final String TITLE_ID_ARG = "titleId";
    public static final String MESSAGE_ID_ARG = "messageId";
    public static final String MESSAGE_ARG = "message";
    public static final String REQUEST_ID_ARG = "requestId";
    public static final String PARAM_ARG = "param";
    public static final String POSITIVE_ID_ARG = "positiveId";
    public static final String NEGATIVE_ID_ARG = "negativeId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the title is set before onCreateDialog uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    /**
     * Only keys present in the arguments are read; missing ones keep the field defaults.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ID_ARG)) {
                // Without this key, titleId stays 0.
                titleId = args_.getInt(TITLE_ID_ARG);
            }
            if (args_.containsKey(MESSAGE_ID_ARG)) {
                messageId = args_.getInt(MESSAGE_ID_ARG);
            }
            if (args_.containsKey(MESSAGE_ARG)) {
                message = args_.getString(MESSAGE_ARG);
            }
            if (args_.containsKey(REQUEST_ID_ARG)) {
                requestId = args_.getInt(REQUEST_ID_ARG);
            }
            if (args_.containsKey(PARAM_ARG)) {
                // This builder never puts PARAM_ARG, so param stays null, and that null is what
                // the cancel button sends.
                param = args_.getParcelable(PARAM_ARG);
            }
            if (args_.containsKey(POSITIVE_ID_ARG)) {
                positiveId = args_.getInt(POSITIVE_ID_ARG);
            }
            if (args_.containsKey(NEGATIVE_ID_ARG)) {
                negativeId = args_.getInt(NEGATIVE_ID_ARG);
            }
        }
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CalendarsListDialog> {

        @Override
        public CalendarsListDialog build() {
            // The subclass is created so the argument injection runs; callers receive the
            // CalendarsListDialog type.
            CalendarsListDialog_ fragment_ = new CalendarsListDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns this so the call can chain into build().
         */
        public FragmentBuilder_ titleId(int titleId) {
            args.putInt(TITLE_ID_ARG, titleId);
            return this;
        }
    }
}
