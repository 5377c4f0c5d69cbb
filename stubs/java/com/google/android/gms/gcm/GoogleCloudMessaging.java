// Stand-in for Play services' com.google.android.gms.gcm.GoogleCloudMessaging: register hands out a
// registration id made once per install and kept in a preferences file of its own; getMessageType
// reads the intent's "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_REG_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String regId = prefs.getString(KEY_REG_ID, null);
            if (regId == null) {
                regId = "regid-" + UUID.randomUUID();
                prefs.edit().putString(KEY_REG_ID, regId).commit();
            }
            return regId;
        }
    }

    public String getMessageType(Intent intent) {
        return intent.getStringExtra("message_type");
    }
}
