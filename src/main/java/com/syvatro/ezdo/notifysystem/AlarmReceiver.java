package com.syvatro.ezdo.notifysystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvatro.ezdo.util.Log;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

/**
 * Target of the alarm armed by AlarmsManager. It takes the wake lock and starts the scheduler,
 * which shows the due events and arms the next alarm. The lock is released by SchedulerService
 * when nothing is due, else by AlarmActivity once it shows. The extras are not read: the
 * scheduler queries the due events itself.
 */
@EReceiver
public class AlarmReceiver extends BroadcastReceiver {
    protected final static String TAG = AlarmReceiver.class.getName();
    @Bean
    protected WakeLockHolder mWakeLockHolder;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Alarm received at " + System.currentTimeMillis());
        getWakeLockHolder().lock();
        SchedulerService_.intent(context).start();
    }

    public WakeLockHolder getWakeLockHolder() {
        return mWakeLockHolder;
    }
}
