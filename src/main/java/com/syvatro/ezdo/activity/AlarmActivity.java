/*
 * Steps through a list of event ids passed in as an extra and shows each one in a single reused
 * alarm fragment. It finishes when the list is used up or null. On the first event of a pass it
 * starts vibration and, unless the phone is in vibrate mode, the alert sound, but only if no alert
 * began within the last PLAY_TIMEOUT ms. A delayed UI-thread check stops the alert after that
 * time. A new intent resets the position and starts the pass again. Every show call releases the
 * held wake lock, and the alert stops when a fragment closes, when the activity stops outside a
 * restricted keyguard, and on finish.
 */
package com.syvatro.ezdo.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvatro.ezdo.fragment.EventAlarmFragment;
import com.syvatro.ezdo.fragment.EventAlarmFragment_;
import com.syvatro.ezdo.manager.AudioManager;
import com.syvatro.ezdo.notifysystem.VibratorManager;
import com.syvatro.ezdo.notifysystem.WakeLockHolder;
import com.syvatro.ezdo.util.Log;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.Trace;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;

@EActivity
public class AlarmActivity extends BaseActivity {
	private final static int PLAY_TIMEOUT = 8000; // 8s
	/**
	 * Index of the next event id to show; onNewIntent resets it to 0.
	 */
	private int alarmPos = 0;
	@Bean
	protected AudioManager mAudioManager;
	@SystemService
	protected KeyguardManager mKeyguardManager;
	@Bean
	protected VibratorManager mVibrator;
	@Extra
	protected List<Long> eventIdList;
	@Bean
	protected WakeLockHolder mWakeLockHolder;

	private EventAlarmFragment mAlarmFragment;
	private DateTime mPlayingStarted;

	@Override
	@Trace
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent, and the position reset makes the pass start
		// from the first entry.
		setIntent(intent);
		alarmPos = 0;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		show();
	}

	@Trace
	protected void show() {
		List<Long> eventIdList = getPlanEventList();
		if (eventIdList == null) {
			finish();
			return;
		}

		int size = eventIdList.size();
		Log.d(TAG, "Plan list size: " + size + " alarm pos: " + alarmPos);

		if (alarmPos < size) {

			// Only the first event of a pass can start the alert. isPlayedTimeout is also true
			// when nothing has played yet, so an intent that arrives within 8 s of the last alert
			// does not restart it.
			if (alarmPos == 0) {
				if (isPlayedTimeout()) {
					playAlert();
				}
			}

			long eventId = eventIdList.get(alarmPos);
			alarmPos++;

			EventAlarmFragment alarmFragment = getNewAlarmFragment();

			// The fragment is reused, so the id is only changed when it differs, and the fragment
			// is added to the content container only the first time.
			long currentEventId = alarmFragment.getEventId();
			if (currentEventId != eventId) {
				alarmFragment.setEventId(eventId);
			}

			if (!alarmFragment.isAdded()) {
				setContentFragment(alarmFragment);
			}
		} else {
			finish();
		}

		// Runs on every call, including the ones that just called finish.
		releaseWake();
	}

	@Trace
	protected void playAlert() {
		Log.d("Play alert started");
		final AudioManager audioManager = getAudioManager();
		// check sound mode
		int ringerMode = audioManager.getManager().getRingerMode();
		// In silent mode nothing plays and no start time is recorded.
		if (ringerMode == android.media.AudioManager.RINGER_MODE_SILENT) {
			return;
		}
		Log.d("Ringer mode not silent");

		getVibrator().start();
		// The start time is recorded before the check is scheduled. If an alert starts at t=0, its
		// check runs a little after t=8000, sees 0+8000 as past, and stops it. If another alert
		// restarted at t=5000, that same check sees 13000 as still ahead and leaves the newer
		// alert running.
		setPlayingStarted(DateTime.now());
		checkPlayStop();

		if (ringerMode == android.media.AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}

		getAudioManager().playAlert();
		Log.d("Ringer mode not vibrate");
	}

	/**
	 * Runs on the UI thread PLAY_TIMEOUT ms after each call.
	 */
	@UiThread(delay = PLAY_TIMEOUT)
	protected void checkPlayStop() {
		if (isPlayedTimeout()) {
			Log.d("Stopping alert");
			stopAlert();
		}
	}

	private boolean isPlayedTimeout() {
		boolean beforeNow;

		DateTime playingStarted = getPlayingStarted();
		if (playingStarted != null) {
			DateTime shouldFinished = playingStarted.plusMillis(PLAY_TIMEOUT);
			beforeNow = shouldFinished.isBeforeNow();
		} else {
			// A null start time counts as timed out, so the first alert can always play.
			beforeNow = true;
		}
		return beforeNow;
	}

	public DateTime getPlayingStarted() {
		return mPlayingStarted;
	}

	public void setPlayingStarted(DateTime playingStarted) {
		mPlayingStarted = playingStarted;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		KeyguardManager myKM = getKeyguardManager();
		// While the keyguard restricts input, stopping the activity leaves the alert playing.
		if (!myKM.inKeyguardRestrictedInputMode()) {
			stopAlert();
		}
	}

	@Trace
	protected void stopAlert() {
		getAudioManager().stopAlert();
		getVibrator().stop();
	}

	public List<Long> getPlanEventList() {
		return eventIdList;
	}

	public EventAlarmFragment getNewAlarmFragment() {

		// Created lazily once and reused for every event in every pass.
		if (mAlarmFragment == null) {
			mAlarmFragment = EventAlarmFragment_.builder()
					.build();
		}

		return mAlarmFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAlarmFragment != null) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				mAlarmFragment.onBackPressed();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onFragmentClose() {
		// Once any event has been shown, the alert is silenced before moving on to the next one.
		if (alarmPos != 0) {
			stopAlert();
		}
		show();
	}

	public AudioManager getAudioManager() {
		return mAudioManager;
	}

	@Override
	public void finish() {
		// Sound is stopped on every finish, including the ones that show triggers.
		getAudioManager().stopAlert();
		super.finish();
	}

	private void releaseWake() {
		WakeLockHolder wakeLockHolder = getWakeLockHolder();
		if (wakeLockHolder != null) {
			wakeLockHolder.release();
		}
	}

	public VibratorManager getVibrator() {
		return mVibrator;
	}

	public WakeLockHolder getWakeLockHolder() {
		return mWakeLockHolder;
	}

	public KeyguardManager getKeyguardManager() {
		return mKeyguardManager;
	}
}
