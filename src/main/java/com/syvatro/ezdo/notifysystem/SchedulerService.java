/*
 * Runs one scheduling pass each time it is started, using the current time for two queries to
 * DBEventsProvider. The first returns events due for an alert, and their users-event ids are
 * opened together in AlarmActivity_. The second returns one event, which goes to AlarmsManager to
 * arm the next alarm for its snoozed time. The shared wake lock is released here only when the
 * alert query returns an empty list. A non-empty list, a null list or an error leaves the lock
 * held.
 */
package com.syvatro.ezdo.notifysystem;

import android.app.IntentService;
import android.content.Intent;

import com.syvatro.ezdo.activity.AlarmActivity_;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.Trace;
import org.joda.time.DateTime;

@EService
public class SchedulerService extends IntentService {
    public static final String NAME = "SchedulerService";
    protected final String TAG = getClass().getName();
    @Bean
    protected DBEventsProvider mEventsProvider;
    @Bean
    protected AlarmsManager mAlarmsManager;
    @Bean
    protected DBPlansProvider mPlansProvider;
    @Bean
    protected WakeLockHolder mWakeLockHolder;

    public SchedulerService() {
        super(NAME);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Skips the release when no holder was injected.
     */
    private void releaseWake() {
        WakeLockHolder wakeLockHolder = getWakeLockHolder();
        if (wakeLockHolder != null)
            wakeLockHolder.release();
    }

    public WakeLockHolder getWakeLockHolder() {
        return mWakeLockHolder;
    }

    @Trace
    @Override
    protected void onHandleIntent(Intent intent) {
        DBEventsProvider eventsProvider = getEventsProvider();
        DateTime now = DateTime.now();
        // A null list is only logged, and the wake lock is not released.
        eventsProvider.getEventsForAlert(now, new DBEventsProvider.EventsCallback() {
            @Override
            public void onLoaded(List<Event> result) {
                if (result != null) {
                    showPopups(result);
                } else {
                    Log.i(TAG, "Events for popup not found");
                }
            }

            @Override
            public void onError(String msg, Throwable e) {
                Log.e(TAG, msg, e);
            }
        });
        // The provider decides which single event is next. Only a non-null result reaches
        // AlarmsManager.
        eventsProvider.getEventsForSchedule(now, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                if (result != null) {
                    schedule(result);
                } else {
                    Log.i(TAG, "Event for next schedule not found");
                }
            }

            @Override
            public void onError(String msg, Throwable e) {
                Log.e(TAG, msg, e);
            }
        });
    }

    @Trace
    protected void schedule(Event smallerDateEvent) {
        AlarmsManager alarmsManager = getAlarmsManager();
        if (smallerDateEvent != null) {
            alarmsManager.scheduleForEvent(smallerDateEvent);
        }
    }

    @Trace
    protected void showPopups(List<Event> pastEvents) {
        // One id is taken per due event, so three past events start the popup activity once, with
        // three ids.
        List<Long> usersEventIds = new ArrayList<Long>(pastEvents.size());
        Log.i(TAG, "Found " + pastEvents.size() + " events in past");
        for (Event pastEvent : pastEvents) {
            usersEventIds.add(pastEvent.getUsersEventId());
        }
        // Only an empty list releases the lock here. A non-empty list starts the activity and
        // leaves the lock held.
        if (usersEventIds.isEmpty()) {
            releaseWake();
        } else {
            Log.i(TAG, "Sending popup activity intent");
            AlarmActivity_.intent(this).eventIdList(usersEventIds).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }
    }

    public DBEventsProvider getEventsProvider() {
        return mEventsProvider;
    }

    public AlarmsManager getAlarmsManager() {
        return mAlarmsManager;
    }

}
