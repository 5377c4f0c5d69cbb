// Stand-in for Mixpanel's com.mixpanel.android.mpmetrics.MixpanelAPI: writes what it is handed to
// the log.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class MixpanelAPI {

    private static final String TAG = "MixpanelAPI";

    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        Log.i(TAG, "getInstance " + token);
        // Each call makes a new object; Mixpanel reuses one per token.
        return new MixpanelAPI();
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public void flush() {
        Log.i(TAG, "flush");
    }
}
