/*
 * Builds the single shared AlarmsManager on first request and injects the application context and
 * the alarm service into its fields.
 */
package com.syvatro.ezdo.notifysystem;

import android.app.AlarmManager;
import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmsManager_ extends AlarmsManager {

    private Context context_;

    private AlarmsManager_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call creates the instance. Later calls return it whatever context they pass.
     */
    public static AlarmsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is swapped for null while the bean is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used so the singleton holds no activity.
            instance_ = new AlarmsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static AlarmsManager_ instance_;

    private void init_() {
        mAlarmManager = ((AlarmManager) context_.getSystemService(Context.ALARM_SERVICE));
        mContext = context_;
    }

}
