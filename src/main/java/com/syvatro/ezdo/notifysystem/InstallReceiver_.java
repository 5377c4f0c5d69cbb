/*
 * Before handing each broadcast to the base receiver, fills its auth store, REST service and wake
 * lock holder fields from getInstance_ calls given that broadcast's context.
 */
package com.syvatro.ezdo.notifysystem;

import android.content.Context;
import android.content.Intent;

import com.syvatro.ezdo.net.AppRestService_;
import com.syvatro.ezdo.net.AuthStore_;

public final class InstallReceiver_ extends InstallReceiver {

    private Context context_;

    private void init_() {
        // These fields are reassigned on every broadcast, not once.
        mAuthStore = AuthStore_.getInstance_(context_);
        mRestService = AppRestService_.getInstance_(context_);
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
