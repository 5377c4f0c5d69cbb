package com.syvatro.ezdo.fragment;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * ProductsPlanFragment has nothing to inject; this adds only the builder.
 */
public final class ProductsPlanFragment_ extends ProductsPlanFragment {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ runs attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProductsPlanFragment> {

        @Override
        public ProductsPlanFragment build() {
            ProductsPlanFragment_ fragment_ = new ProductsPlanFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
