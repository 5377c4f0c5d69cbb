package com.syvatro.ezdo.notifysystem;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.AlarmActivity_;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.manager.AudioManager;
import com.syvatro.ezdo.manager.AudioManager_;
import com.syvatro.ezdo.model.Event;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        host.close();
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aDueEventRingsUntilSnoozedAndATimeChangeReschedules() throws Exception {
        host.signIn("ben", "ben123");
        host.launch();
        long due = event(1014).getSnoozedTo().getMillis();

        DateTimeUtils.setCurrentMillisFixed(due - 60000);
        runScheduler();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(due, alarm.triggerAtTime);
        assertEquals(AlarmReceiver_.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        DateTimeUtils.setCurrentMillisFixed(due + 60000);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Activity ringing = runScheduler();
        assertEquals(AlarmActivity_.class, ringing.getClass());
        assertEquals(Arrays.asList("Full routine", "07:30 - 08:00", "All steps in a row."), AppHost.texts(ringing).subList(0, 3));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(player().isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ringing.findViewById(R.id.snooze).performClick();
        host.settle();
        assertTrue(ringing.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(player());
        runScheduler();
        assertEquals(due + 16 * 60000, alarms.getNextScheduledAlarm().triggerAtTime);

        long legs = event(1013).getSnoozedTo().getMillis();
        DateTimeUtils.setCurrentMillisFixed(legs - 3600000);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        runScheduler();
        assertEquals(legs, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void doneAndDeclineActOnEachDueEventInTurn() throws Exception {
        host.signIn("ben", "ben123");
        host.launch();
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

    private MediaPlayer player() throws Exception {
        Field player = AudioManager.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(AudioManager_.getInstance_(app));
    }

    /** Runs the scheduler for the last start the app asked for, as Android would. */
    private Activity runScheduler() {
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            intent = next;
        }
        assertEquals(SchedulerService_.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(SchedulerService_.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return host.settle();
    }
}
