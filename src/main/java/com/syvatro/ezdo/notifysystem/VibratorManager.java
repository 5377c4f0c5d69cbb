/*
 * Single shared helper that runs a repeating vibration pattern on the system Vibrator, from start
 * until stop cancels it. VibratorManager_ builds the only instance and injects the vibrator and
 * context.
 */
package com.syvatro.ezdo.notifysystem;

import android.content.Context;
import android.os.Vibrator;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class VibratorManager {
    static final int dot = 200;
    static final int dash = 500;
    static final int short_gap = 200;
    static final int medium_gap = 500;
    static final int long_gap = 1000;
    /**
     * The first entry is the initial delay, and the rest alternate vibrate and pause in
     * milliseconds. One cycle lasts 5900 ms: 6 pulses of 200, 3 pulses of 500, 6 gaps of 200, 2
     * gaps of 500 and a final gap of 1000.
     */
    static final long[] pattern = {
            0,
            dot, short_gap,
            dot, short_gap,
            dot, medium_gap,
            dash, short_gap,
            dash, short_gap,
            dash, medium_gap,
            dot, short_gap,
            dot, short_gap,
            dot, long_gap
    };

    protected final String TAG = getClass().getName();
    @RootContext
    protected Context mContext;
    @SystemService
    protected Vibrator mVibrator;

    /**
     * Protected so that instances come from VibratorManager_.getInstance_.
     */
    protected VibratorManager() {
    }

    public void start() {
        Vibrator vibrator = getVibrator();
        // A repeat index of 0 loops back to the start of the pattern until cancel is called.
        vibrator.vibrate(pattern, 0);
    }

    public void stop() {
        Vibrator vibrator = getVibrator();
        vibrator.cancel();
    }

    public Vibrator getVibrator() {
        return mVibrator;
    }

    public Context getContext() {
        return mContext;
    }

}
