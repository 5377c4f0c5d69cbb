/*
 * Registers the device with Google Cloud Messaging and reports the registration id to the app's
 * backend. register() first checks Play Services. It starts a background registration only if no
 * id is stored yet and the user id is above zero. The background task asks GCM for an id and sends
 * it to the backend, and the id is written to AuthStore only after the backend accepts it. If the
 * GCM call throws IOException, the task is rescheduled on a Handler with a delay that doubles each
 * time.
 */
package com.syvatro.ezdo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.AuthStore;
import com.syvatro.ezdo.net.RestCallback;

import java.io.IOException;

import org.springframework.http.ResponseEntity;

public class CloudRegistration {

    static final String TAG = CloudRegistration.class.toString();

    private GoogleCloudMessaging gcm;
    private Context context;
    /**
     * Last id returned by GCM; the backend success callback stores this field rather than the id
     * it was sent with.
     */
    private String regid;

    private String sender_id;
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Shared across retries and doubled before each wait, so the first failure waits 2000 ms, the
     * next 4000, then 8000.
     */
    private long retryDelay = 1000;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    protected final AuthStore mAuthStore;
    protected final AppRestService mAppRestService;

    /**
     * Reads the GCM sender id from string resources once, at construction.
     */
    public CloudRegistration(Context context, AuthStore authStore, AppRestService restService) {
        this.context = context;
        mAuthStore = authStore;
        mAppRestService = restService;

        sender_id = context.getString(R.string.google_sender_id);
    }

    public void register() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);

            long userId = getAuthStore().getUserId();

            // With an id already stored, nothing is sent again; with no user id, registration
            // waits for a later register() call.
            if (TextUtils.isEmpty(regid) && userId > 0) {
                registerInBackground();
            }

        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS; for a user-recoverable error, the
     * context is cast to Activity to host the Play Services error dialog.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private void storeRegistrationId(String regId) {
        getAuthStore().setGCMRegistrationId(regId);
    }

    private String getRegistrationId(Context context) {
        return getAuthStore().getGCMRegistrationId();
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // GoogleCloudMessaging.register blocks until the id arrives, which is why this
                    // runs in doInBackground.
                    regid = gcm.register(sender_id);
                    msg = "Device registered, registration ID=" + regid;

                    // Only an IOException from GCM leads to a retry; a backend failure reported to
                    // onFailed is just logged.
                    sendRegistrationIdToBackend(regid);

                    return true;
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.i(TAG, msg, ex);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onPostExecute runs on the main thread, so the Handler created in delayRetry is
                // bound to the main looper.
                if (!success) {
                    retryDelay*=2;
                    delayRetry(retryDelay);
                }
            }
        }.execute(null, null, null);
    }

    private void delayRetry(long delay) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() { registerInBackground(); }
        }, delay);
    }

    /**
     * Returns the installed versionCode, turning a missing package into an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void sendRegistrationIdToBackend(String id) {
        long userId = getAuthStore().getUserId();
        getAppRestService().sendGCMRegistrationId(id, userId, new RestCallback<ResponseEntity<Object>>() {
            @Override
            public void onSuccess(ResponseEntity<Object> result) {
                Log.i(TAG, "Stored google reg id");
                // Because the id is persisted only here, if the backend never accepts it, the next
                // register() call finds no stored id and starts over.
                storeRegistrationId(regid);
            }

            @Override
            public void onFailed(Throwable e) {
                Log.e(TAG, "Sending to our server failed", e);
            }
        });
    }

    public AuthStore getAuthStore() {
        return mAuthStore;
    }

    public AppRestService getAppRestService() {
        return mAppRestService;
    }
}
