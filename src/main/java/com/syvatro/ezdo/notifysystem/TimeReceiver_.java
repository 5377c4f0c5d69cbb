/*
 * Before handing each broadcast to the base receiver, sets its events provider and plans provider
 * fields; DBEventsProvider_.getInstance_ returns one shared instance, so every broadcast reuses
 * the same events provider.
 */
package com.syvatro.ezdo.notifysystem;

import android.content.Context;
import android.content.Intent;

import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider_;

public final class TimeReceiver_ extends TimeReceiver {

    private Context context_;

    private void init_() {
        mEventsProvider = DBEventsProvider_.getInstance_(context_);
        mPlansProvider = DBPlansProvider_.getInstance_(context_);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs on each broadcast, before the base onReceive reads the fields.
        context_ = context;
        init_();
        super.onReceive(context, intent);
    }

}
