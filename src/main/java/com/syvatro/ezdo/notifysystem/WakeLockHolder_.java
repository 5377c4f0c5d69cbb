/*
 * Builds the single shared WakeLockHolder on first request and injects only the power service,
 * since that class keeps no context field.
 */
package com.syvatro.ezdo.notifysystem;

import android.content.Context;
import android.os.PowerManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WakeLockHolder_ extends WakeLockHolder {

    private Context context_;

    private WakeLockHolder_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call creates the instance. Later calls return it whatever context they pass.
     */
    public static WakeLockHolder_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is swapped for null while the bean is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new WakeLockHolder_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static WakeLockHolder_ instance_;

    private void init_() {
        mPowerManager = ((PowerManager) context_.getSystemService(Context.POWER_SERVICE));
    }

}
