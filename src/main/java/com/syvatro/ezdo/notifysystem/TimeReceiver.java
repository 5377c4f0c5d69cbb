/*
 * Reacts to a broadcast by refreshing time-dependent state. It logs any extras, including a
 * "time-zone" value, without acting on them. Then it resets Joda's default zone, clears the plan
 * and event memory caches, and starts SchedulerService_. Because the zone is updated before the
 * caches are cleared and before scheduling, the recomputed alert times use the new zone.
 */
package com.syvatro.ezdo.notifysystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.Log;

import java.util.Set;
import java.util.TimeZone;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.joda.time.DateTimeZone;

@EReceiver
public class TimeReceiver extends BroadcastReceiver {
    protected final static String TAG = TimeReceiver.class.getName();
    @Bean
    protected DBEventsProvider mEventsProvider;
    @Bean
    protected DBPlansProvider mPlansProvider;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "TimeReceiver broadcast received at " + System.currentTimeMillis());
        Bundle extras = intent.getExtras();
        // The extras are only logged and do not affect what follows.
        if (extras != null) {
            Set<String> keys = extras.keySet();
            Log.d(TAG, keys.toString());
            String timeZone = extras.getString("time-zone");
            if (timeZone != null) {
                Log.d(TAG, timeZone);
            }

        }
        updateTimeZone();
        getPlansProvider().clearMemoryCache();
        getEventsProvider().clearMemoryCache();
        SchedulerService_.intent(context).start();
    }

    /**
     * Picks the zone from the "user.timezone" property first, then from java.util.TimeZone's
     * default, then falls back to UTC. Any runtime error while reading or converting the property
     * is logged, and the TimeZone default is tried next. An IllegalArgumentException from that
     * conversion leaves the zone null, so UTC is used. For example, with the property unset and
     * the default conversion failing, the result is UTC.
     */
    public static void updateTimeZone() {
        DateTimeZone zone = null;
        try {
            try {
                String id = System.getProperty("user.timezone");
                Log.i(TAG, "Timezone id" + id);
                if (id != null) {
                    zone = DateTimeZone.forID(id);
                }
            } catch (RuntimeException ex) {
                Log.w(TAG, "Can't get system property", ex);

            }
            if (zone == null) {
                zone = DateTimeZone.forTimeZone(TimeZone.getDefault());
            }
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Can't convert", ex);
        }
        if (zone == null) {
            zone = DateTimeZone.UTC;
        }
        Log.d(TAG, "Timezone set as " + zone);
        // Changes the zone used by every later DateTime.now() in the process.
        DateTimeZone.setDefault(zone);
    }


    public DBEventsProvider getEventsProvider() {
        return mEventsProvider;
    }

    public DBPlansProvider getPlansProvider() {
        return mPlansProvider;
    }
}
