/*
 * Subclass of MainActivity that assigns its four beans before the base onCreate runs and routes
 * one activity result to onLoginResult. onCreate brackets init_ and super.onCreate with the swap
 * and restore of the current view notifier; it registers no listener and reads no extras.
 * onActivityResult lets the base class handle every result first, then passes the result code on
 * for request code 123 only. The intent builder carries no extras.
 */
package com.syvatro.ezdo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvatro.ezdo.net.AppRestService_;
import com.syvatro.ezdo.net.AuthStore_;
import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are set before super.onCreate, which already reads them to route the user.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class can use all four beans from onCreate onward.
        mAuthStore = AuthStore_.getInstance_(this);
        mPlansProvider = DBPlansProvider_.getInstance_(this);
        mEventsProvider = DBEventsProvider_.getInstance_(this);
        mAppRestService = AppRestService_.getInstance_(this);
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 must match the code used when starting the activity whose result
        // onLoginResult handles. Any other code is handled by super alone. Only resultCode is
        // passed on; the returned intent is not.
        switch (requestCode) {
            case 123:
                // The sign-in screen's answer.
                MainActivity_.this.onLoginResult(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // getActivity is null for an unattached fragment, so build from an attached fragment
            // only.
            super(fragment.getActivity(), MainActivity_.class);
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
