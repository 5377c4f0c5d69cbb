/*
 * Subclass of ExplanationActivity that injects its fragment once a content view has been set, and
 * offers an intent builder for starting it. init_ only registers the activity on the notifier
 * installed by onCreate. Each setContentView overload then notifies, which calls onViewChanged and
 * so injectFragment. It reads no extras and does not override setIntent.
 */
package com.syvatro.ezdo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExplanationActivity_ extends ExplanationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this activity's own for the span of init_ and
        // super.onCreate, and the old one is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // No layout of its own: the base onCreate sets activity_base, which fires onViewChanged.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Calling setContentView twice calls injectFragment twice.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExplanationActivity_.IntentBuilder_ intent(Context context) {
        return new ExplanationActivity_.IntentBuilder_(context);
    }

    public static ExplanationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ExplanationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route the back key to onBackPressed.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // Reached only through a setContentView notification, never directly from onCreate.
        injectFragment();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExplanationActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExplanationActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The builder's context is fragment.getActivity(), so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), ExplanationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A builder made from a fragment starts through it, so the result goes back there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
