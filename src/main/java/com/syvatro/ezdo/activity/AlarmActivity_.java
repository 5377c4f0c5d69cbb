/*
 * Subclass of AlarmActivity that supplies its services and event id list before the base onCreate
 * runs, and defers checkPlayStop to the main thread. init_ fetches the keyguard service and three
 * beans, then reads eventIdList from the intent; setIntent reads the list again whenever the
 * intent is replaced. checkPlayStop is overridden so that each call posts the base method to a
 * handler bound to the main looper instead of running it at once. IntentBuilder_ writes the list
 * under the same key that injectExtras_ reads.
 */
package com.syvatro.ezdo.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.syvatro.ezdo.manager.AudioManager_;
import com.syvatro.ezdo.notifysystem.VibratorManager_;
import com.syvatro.ezdo.notifysystem.WakeLockHolder_;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmActivity_ extends AlarmActivity {

    public final static String EVENT_ID_LIST_EXTRA = "eventIdList";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper when the activity object is built, so runnables posted from any
     * thread run on the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans and extras are set before super.onCreate, which shows the first event.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The services are assigned before injectExtras_, so both services and extras are in place by
     * the time the base onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        mKeyguardManager = ((KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE));
        mAudioManager = AudioManager_.getInstance_(this);
        mVibrator = VibratorManager_.getInstance_(this);
        mWakeLockHolder = WakeLockHolder_.getInstance_(this);
        injectExtras_();
    }

    public static AlarmActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmActivity_.IntentBuilder_(context);
    }

    public static AlarmActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AlarmActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route the back key to onBackPressed.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EVENT_ID_LIST_EXTRA)) {
                // The unchecked cast trusts the stored object to be a List of Long. A value of
                // another type under this key throws ClassCastException here.
                eventIdList = ((List<Long>) extras_.getSerializable(EVENT_ID_LIST_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // onNewIntent calls this before show, so show reads the new list.
        injectExtras_();
    }

    /**
     * Each call posts its own runnable and none are removed. Two calls therefore run the base
     * method twice, each 8000 ms after its own call.
     */
    @Override
    public void checkPlayStop() {
        // Runs the base method on the main thread, PLAY_TIMEOUT (8000 ms) later.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                // AlarmActivity_.super reaches the base method from inside the anonymous class.
                // Calling checkPlayStop() here would post another runnable instead of ever running
                // the base method.
                AlarmActivity_.super.checkPlayStop();
            }
        }, 8000L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlarmActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A builder made from a fragment starts through it, so the result goes back there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public AlarmActivity_.IntentBuilder_ eventIdList(List<Long> value) {
            // Written as a Serializable; the list handed in must be serializable (ArrayList is).
            return super.extra(AlarmActivity_.EVENT_ID_LIST_EXTRA, ((Serializable) value));
        }

    }

}
