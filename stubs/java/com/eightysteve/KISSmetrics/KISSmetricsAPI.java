// Stand-in for KISSmetrics' com.eightysteve.KISSmetrics.KISSmetricsAPI: writes what it is handed to
// the log.
package com.eightysteve.KISSmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class KISSmetricsAPI {

    private static final String TAG = "KISSmetricsAPI";

    private KISSmetricsAPI() {
    }

    public static KISSmetricsAPI sharedAPI(String apiKey, Context context) {
        Log.i(TAG, "sharedAPI " + apiKey);
        // Each call gives a new object; the real sharedAPI keeps one.
        return new KISSmetricsAPI();
    }

    public void recordEvent(String name, HashMap<String, String> properties) {
        Log.i(TAG, "recordEvent " + name + " " + properties);
    }
}
