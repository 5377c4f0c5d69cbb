package com.syvatro.ezdo.notifysystem;

import android.content.Context;
import android.content.Intent;

public final class AlarmReceiver_ extends AlarmReceiver {

    private Context context_;

    /**
     * The wake lock holder is a singleton, so every broadcast gets the same instance.
     */
    private void init_() {
        mWakeLockHolder = WakeLockHolder_.getInstance_(context_);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs on each broadcast, before the base onReceive reads the fields.
        context_ = context;
        init_();
        super.onReceive(context, intent);
    }

}
