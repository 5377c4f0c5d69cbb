/*
 * Exercises the alarm path on Robolectric with Joda's clock pinned. SchedulerService_ schedules an
 * AlarmManager alarm for a signed-in user's due event. Firing it leads to AlarmActivity_, which
 * rings, vibrates and holds a wake lock. Snooze, done, decline and a system time change each alter
 * what is scheduled or stored, and events are read back straight from the database by their
 * usersEventId to check the stored outcome.
 */
package com.syvatro.ezdo.notifysystem;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.AlarmActivity_;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper_;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;

import static com.syvatro.ezdo.Steps.player;
import static com.syvatro.ezdo.Steps.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow records what the app schedules, so the tests read back the trigger time
     * and PendingIntent instead of waiting for a real alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        host.close();
        // Restores Joda's system clock, since setCurrentMillisFixed is static and would otherwise
        // carry the pinned time into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aDueEventRingsUntilSnoozedAndATimeChangeReschedules() throws Exception {
        host.signIn("ben", "ben123");
        host.launch();
        long due = event(1014).getSnoozedTo().getMillis();

        // One minute before the event is due, so the alarm for it still lies in the future when
        // the scheduler runs.
        DateTimeUtils.setCurrentMillisFixed(due - 60000);
        runService(host, SchedulerService_.class);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(due, alarm.triggerAtTime);
        assertEquals(AlarmReceiver_.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // One minute past due: send() delivers the alarm's broadcast, and idling the main looper
        // runs the receiver before the wake lock is checked.
        DateTimeUtils.setCurrentMillisFixed(due + 60000);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Activity ringing = runService(host, SchedulerService_.class);
        assertEquals(AlarmActivity_.class, ringing.getClass());
        assertEquals(Arrays.asList("Full routine", "07:30 - 08:00", "All steps in a row."), AppHost.texts(ringing).subList(0, 3));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(player().isPlaying());
        // The wake lock held after the broadcast is released once the ringing screen is up.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ringing.findViewById(R.id.snooze).performClick();
        host.settle();
        assertTrue(ringing.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(player());
        runService(host, SchedulerService_.class);
        // Snoozing at due + 1 min moves the next alarm to due + 16 min, which is 960000 ms after
        // due and 15 minutes after the pinned now.
        assertEquals(due + 16 * 60000, alarms.getNextScheduledAlarm().triggerAtTime);

        long legs = event(1013).getSnoozedTo().getMillis();
        // One hour before Legs, with 1014 already snoozed; after the time-change broadcast and a
        // scheduler run, the next alarm is the one for Legs, and its intent carries that event's
        // id.
        DateTimeUtils.setCurrentMillisFixed(legs - 3600000);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        runService(host, SchedulerService_.class);
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(legs, alarm.triggerAtTime);
        assertEquals(event(1013).getEventId(), shadowOf(alarm.operation).getSavedIntent().getLongExtra(AlarmsManager.EVENT_ID, 0));
    }

    @Test
    public void sleepTimesReadBackAsSaved() {
        CommonPreferencesHelper preferences = CommonPreferencesHelper_.getInstance_(app);
        preferences.setBeginSleepTime(new LocalTime(22, 30));
        // The end time is earlier in the day than the begin time, so a sleep span crossing
        // midnight must still read back unchanged.
        preferences.setEndSleepTime(new LocalTime(6, 45));
        assertEquals(new LocalTime(22, 30), preferences.getBeginSleepTime());
        assertEquals(new LocalTime(6, 45), preferences.getEndSleepTime());
    }

    @Test
    public void doneAndDeclineActOnEachDueEventInTurn() throws Exception {
        host.signIn("ben", "ben123");
        host.launch();
        // Ids are shown in list order, so the screen opens on 1013 (Legs); done moves it on to
        // 1014, and decline on the last one closes the screen.
        Activity ringing = host.start(AlarmActivity_.intent(app).eventIdList(new ArrayList<>(Arrays.asList(1013L, 1014L))).get());
        assertEquals("Legs", AppHost.texts(ringing).get(0));
        ringing.findViewById(R.id.done).performClick();
        host.settle();
        assertEquals("Full routine", AppHost.texts(ringing).get(0));
        ringing.findViewById(R.id.decline).performClick();
        host.settle();
        assertTrue(ringing.isFinishing());
        assertTrue(event(1013).isFinished());
        assertTrue(event(1014).isDismissed());
    }

    private Event event(long usersEventId) throws Exception {
        return DatabaseHelper.getHelper(app).getEventDao().queryForId(usersEventId);
    }
}
