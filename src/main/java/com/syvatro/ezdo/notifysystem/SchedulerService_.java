package com.syvatro.ezdo.notifysystem;

import android.content.Context;

import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SchedulerService_ extends SchedulerService {

    /**
     * Injects the beans before the base onCreate, so they are set before any intent is handled on
     * the worker thread.
     */
    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        mEventsProvider = DBEventsProvider_.getInstance_(this);
        mAlarmsManager = AlarmsManager_.getInstance_(this);
        mPlansProvider = DBPlansProvider_.getInstance_(this);
        mWakeLockHolder = WakeLockHolder_.getInstance_(this);
    }

    public static SchedulerService_.IntentBuilder_ intent(Context context) {
        return new SchedulerService_.IntentBuilder_(context);
    }

    /**
     * Builds the explicit intent for this service; start() hands it to Context.startService.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<SchedulerService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SchedulerService_.class);
        }

    }

}
