/*
 * Gives BusyOverlayDialog a builder(); build() returns this subclass with the builder's Bundle as
 * its arguments. The superclass constructor still applies the transparent style and makes it
 * non-cancellable.
 */
package com.syvatro.ezdo.fragment;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * BusyOverlayDialog has nothing to inject; this adds only the builder.
 */
public final class BusyOverlayDialog_ extends BusyOverlayDialog {

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BusyOverlayDialog> {

        @Override
        public BusyOverlayDialog build() {
            BusyOverlayDialog_ fragment_ = new BusyOverlayDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
