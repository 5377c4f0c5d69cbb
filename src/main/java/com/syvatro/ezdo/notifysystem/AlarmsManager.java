/*
 * Arms a system alarm that broadcasts to AlarmReceiver_ at an event's snoozed-to time, carrying
 * the event id and users plan id as long extras. scheduleForEvent takes the time from getSnoozedTo
 * and does nothing when it is null. The context and alarm service are injected fields that
 * AlarmsManager_ fills when it builds the single instance. All alarms share one request code and
 * receiver, so each call replaces the one before and callers should pass only the event that must
 * fire next.
 */
package com.syvatro.ezdo.notifysystem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.joda.time.DateTime;

@EBean(scope = EBean.Scope.Singleton)
public class AlarmsManager {
    /**
     * Extra key for the event id in the alarm intent.
     */
    public static final String EVENT_ID = "EventId";
    /**
     * Extra key for the users plan id in the alarm intent.
     */
    public static final String USERS_PLAN_ID = "UsersPlanId";
    protected final String TAG = getClass().getName();
    @RootContext
    protected Context mContext;
    @SystemService
    protected AlarmManager mAlarmManager;

    public void scheduleForEvent(Event event) {
        DateTime now = DateTime.now();
        Log.i(TAG, "Scheduling at " + now.getMillis() + " event " + event);
        // A null snoozed-to time means there is nothing to arm, and any earlier alarm is left as
        // it was.
        DateTime dateTime = event.getSnoozedTo();
        if (dateTime != null) {
            long millis = dateTime.getMillis();
            Log.i(TAG, "Scheduling at millis " + millis + " is " + dateTime);
            Intent intent = new Intent(getContext(), AlarmReceiver_.class);
            long eventId = event.getEventId();
            long usersPlanId = event.getUsersPlanId();
            Log.i(TAG, "Put to intent user plan id " + usersPlanId + " and event id " + eventId);
            intent.putExtra(EVENT_ID, eventId);
            intent.putExtra(USERS_PLAN_ID, usersPlanId);
            // Every call uses request code 0 for the same receiver, so set() replaces any earlier
            // alarm and only the latest scheduled one stays armed, with this event's extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC takes wall-clock milliseconds since the epoch and does not wake a sleeping
            // device, so delivery can wait until the device is next awake.
            getAlarmManager().set(AlarmManager.RTC, millis, pendingIntent);
        }
    }

    public AlarmManager getAlarmManager() {
        return mAlarmManager;
    }

    public Context getContext() {
        return mContext;
    }

}
