/*
 * Builds the one DeviceManager instance on first request and keeps it for the rest of the process.
 * getInstance_ binds it to the application context, so it never holds the caller's context, then
 * init_ sets windowManager from the window system service and copies the context into mContext.
 * The view-change notifier is cleared during construction and restored afterward.
 */
package com.syvatro.ezdo.manager;

import android.content.Context;
import android.view.WindowManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceManager_
        extends DeviceManager {

    private Context context_;

    private static DeviceManager_ instance_;

    private DeviceManager_(Context context) {
        context_ = context;
    }

    public static DeviceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeviceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        windowManager = (WindowManager) context_.getSystemService(Context.WINDOW_SERVICE);
        mContext = context_;
    }

}
