// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (static API): writes what it is handed to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "setAppsFlyerKey " + key);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue);
    }
}
