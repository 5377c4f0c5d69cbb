/*
 * Callers get a ProductsPlanFragment from builder().build(), and that object is an instance of
 * this class carrying the builder's argument bundle.
 */
package com.syvatro.ezdo.fragment;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * ProductsPlanFragment has nothing to inject; this adds only the builder.
 */
public final class ProductsPlanFragment_ extends ProductsPlanFragment {

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProductsPlanFragment> {

        @Override
        public ProductsPlanFragment build() {
            // No onCreate override exists here, so the superclass lifecycle runs unchanged.
            ProductsPlanFragment_ fragment_ = new ProductsPlanFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
