/*
 * Builds the single shared VibratorManager on first request and injects the vibrator service and
 * the application context into its fields.
 */
package com.syvatro.ezdo.notifysystem;

import android.content.Context;
import android.os.Vibrator;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VibratorManager_ extends VibratorManager {

    private Context context_;

    private VibratorManager_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call creates the instance. Later calls return it whatever context they pass.
     */
    public static VibratorManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is swapped for null while the bean is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the singleton holds no activity.
            instance_ = new VibratorManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static VibratorManager_ instance_;

    private void init_() {
        mVibrator = ((Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE));
        mContext = context_;
    }

}
