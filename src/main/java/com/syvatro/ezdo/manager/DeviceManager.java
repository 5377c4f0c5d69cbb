package com.syvatro.ezdo.manager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * Screen sizes of the device, in pixels.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DeviceManager {

    /**
     * Status bar height in dp used when the system does not tell it.
     */
    private static final int STATUS_BAR_HEIGHT_DP = 25;

    @SystemService
    protected WindowManager windowManager;

    @RootContext
    protected Context mContext;

    /**
     * Estimated from the screen density, e.g. 75 px at density 3.
     */
    public int getStatusBarHeight() {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(STATUS_BAR_HEIGHT_DP * density);
    }

    /**
     * Height of the default display, status bar included.
     */
    public int getHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
