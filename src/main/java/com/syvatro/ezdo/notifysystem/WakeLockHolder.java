/*
 * Shared holder of at most one partial wake lock, which keeps the CPU running while receivers and
 * services finish work. lock creates and acquires a lock only when none is held, and a second lock
 * call is logged and ignored. Calls do not nest, so the first release frees the lock even after
 * two lock calls. Releasing when nothing is held is only logged.
 */
package com.syvatro.ezdo.notifysystem;

import android.os.PowerManager;

import com.syvatro.ezdo.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class WakeLockHolder {

    private static final String TAG = WakeLockHolder.class.getName();
    @SystemService
    protected PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock = null;

    public void lock() {
        if (getWakeLock() == null) {
            Log.i(TAG, "Locking");
            PowerManager powerManager = getPowerManager();
            // A partial wake lock keeps the CPU on while the screen may turn off. The class name
            // is used as the lock tag.
            setWakeLock(powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG));
            getWakeLock().acquire();
        } else {
            Log.w(TAG, "Already wake locked");
        }
    }

    public void release() {
        if (getWakeLock() != null) {
            Log.i(TAG, "releasing");
            getWakeLock().release();
            // Clearing the field lets the next lock call create a fresh lock.
            setWakeLock(null);
        } else {
            Log.w(TAG, "Tried to release empty wake lock");
        }
    }

    private PowerManager getPowerManager() {
        return mPowerManager;
    }

    private PowerManager.WakeLock getWakeLock() {
        return mWakeLock;
    }

    private void setWakeLock(PowerManager.WakeLock wakeLock) {
        mWakeLock = wakeLock;
    }
}
