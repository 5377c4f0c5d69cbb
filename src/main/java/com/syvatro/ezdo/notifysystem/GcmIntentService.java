/*
 * Handles push messages on the IntentService worker thread. When the extras carry a "Data" plan
 * id, it opens MainActivity_ in a new task with that id as a long, and adds "FriendId" as a long
 * when present. A message with no plan id is only logged. The method ends by completing the
 * wakeful intent, so the wake lock taken by GcmBroadcastReceiver is let go after a bad id as well.
 */
package com.syvatro.ezdo.notifysystem;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvatro.ezdo.activity.MainActivity_;
import com.syvatro.ezdo.util.Log;

/**
 * Service for processing gcm messages
 */
public class GcmIntentService extends IntentService {

    static final String TAG = GcmIntentService.class.toString();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Handling intent");
        Log.d(TAG, "Pushed notification received");
        Bundle extras = intent.getExtras();
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            // "Data" holds the plan id as a string. Long.valueOf throws NumberFormatException on a
            // non-numeric value, and such a message is only logged.
            String planId = (String) extras.get("Data");
            // FriendId is optional and is added only when present.
            String friendId = (String) extras.get("FriendId");
            Log.i(TAG, "Received friendId: " + friendId);
            Log.i(TAG, "Received planId: " + planId);
            if (planId != null) {
                try {
                    MainActivity_.IntentBuilder_ intentBuilder = MainActivity_.intent(getApplication());
                    intentBuilder.get().putExtra("Data", Long.valueOf(planId));
                    if (friendId != null) intentBuilder.get().putExtra("FriendId", Long.valueOf(friendId));
                    // A new-task flag is needed because the activity is started from a service
                    // rather than from an activity.
                    intentBuilder.get().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentBuilder.start();
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid id in push message", e);
                }
            }
        }
        // Releases the wake lock that GcmBroadcastReceiver took when it started this service.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
