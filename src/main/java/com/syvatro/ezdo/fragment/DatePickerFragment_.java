package com.syvatro.ezdo.fragment;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;

/**
 * No layout and no views: this reads the date arguments in onCreate and adds the builder.
 */
public final class DatePickerFragment_ extends DatePickerFragment {

    public final static String INIT_DATE_ARG = "initDate";
    public final static String MIN_DATE_ARG = "minDate";
    public final static String MAX_DATE_ARG = "maxDate";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    public static DatePickerFragment_.FragmentBuilder_ builder() {
        return new DatePickerFragment_.FragmentBuilder_();
    }

    /**
     * DateTime is Serializable, so the builder stores it with putSerializable.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(INIT_DATE_ARG)) {
                initDate = ((DateTime) args_.getSerializable(INIT_DATE_ARG));
            }
            if (args_.containsKey(MIN_DATE_ARG)) {
                minDate = ((DateTime) args_.getSerializable(MIN_DATE_ARG));
            }
            if (args_.containsKey(MAX_DATE_ARG)) {
                maxDate = ((DateTime) args_.getSerializable(MAX_DATE_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DatePickerFragment_.FragmentBuilder_, DatePickerFragment>
    {

        @Override
        public DatePickerFragment build() {
            DatePickerFragment_ fragment_ = new DatePickerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DatePickerFragment_.FragmentBuilder_ initDate(DateTime initDate) {
            args.putSerializable(INIT_DATE_ARG, initDate);
            return this;
        }

        public DatePickerFragment_.FragmentBuilder_ minDate(DateTime minDate) {
            args.putSerializable(MIN_DATE_ARG, minDate);
            return this;
        }

        public DatePickerFragment_.FragmentBuilder_ maxDate(DateTime maxDate) {
            args.putSerializable(MAX_DATE_ARG, maxDate);
            return this;
        }

    }

}
