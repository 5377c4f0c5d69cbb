/*
 * Handles the install referrer broadcast. It parses the referrer query for planId, userId (or
 * userid) and token, then logs in automatically with the token. On success it saves the
 * credentials through AuthStore, and stores the plan and friend ids in the "IR_SETTINGS"
 * preferences, with -1 for an id that was missing. The shared WakeLockHolder is held from receipt
 * until an early exit or the end of the login callback, which covers the asynchronous login after
 * onReceive has returned.
 */
package com.syvatro.ezdo.notifysystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.syvatro.ezdo.model.UserData;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.AuthStore;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

/**
 * Receiver that used to catch install referrer to start app with user plan
 */
@EReceiver
public class InstallReceiver extends BroadcastReceiver {

    /**
     * Name of the private preferences file that holds the referred plan and friend ids.
     */
    public static final String INSTALL_SETTINGS = "IR_SETTINGS";
    /**
     * Preference key for the referred plan id, which is -1 when the referrer had none.
     */
    public static final String PLAN_ID = "IR_PLAN_ID";
    /**
     * Preference key for the referred friend id, which is -1 when the referrer had none.
     */
    public static final String FRIEND_ID = "IR_FRIEND_ID";
    /**
     * Intent extra that carries the referrer query string.
     */
    public static final String FIELD_REFERRER = "referrer";
    protected final String TAG = getClass().getName();
    @Bean
    protected AuthStore mAuthStore;
    @Bean
    protected AppRestService mRestService;
    @Bean
    protected WakeLockHolder mWakeLockHolder;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "referrer broadcast received at " + System.currentTimeMillis());
        // The lock is taken first and released on every exit: an empty referrer, a non-numeric id,
        // a failed login or a finished login.
        getWakeLockHolder().lock();
        String referrer = intent.getStringExtra(FIELD_REFERRER);
        if (TextUtils.isEmpty(referrer)) {
            getWakeLockHolder().release();
            return;
        }
        Log.i(TAG, "Refferer string: " + referrer);
        Map<String, String> parameters = getQueryMap(referrer);
        String planStr = parameters.get("planId");
        String friendStr = parameters.get("userId");
        // The lower-case key is read only when "userId" is absent.
        if (friendStr == null) {
            friendStr = parameters.get("userid");
        }
        // A missing token is passed to autoLogin as null.
        String token = parameters.get("token");
        final long planId;
        final long friendId;
        // A non-numeric id ends here like an empty referrer, releasing the lock.
        try {
            // -1 marks an id that the referrer did not carry.
            if (planStr == null) {
                planId = -1;
            } else {
                planId = Long.parseLong(planStr);
            }
            if (friendStr == null) {
                friendId = -1;
            } else {
                friendId = Long.parseLong(friendStr);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "Invalid id in referrer", e);
            getWakeLockHolder().release();
            return;
        }
        // The call returns before login completes, and the callback below releases the wake lock
        // later.
        getRestService().autoLogin(token, new LocalizedErrorCallback<UserData>(context) {
            @Override
            protected void onSinglePointError(String msg, int status, Throwable error) {
                super.onSinglePointError(msg, status, error);
                Log.w(TAG, "Auto login failed");
                getWakeLockHolder().release();
            }

            @Override
            public void onSuccess(UserData userData) {
                super.onSuccess(userData);
                // Null user data saves nothing but still releases the lock.
                if (userData != null) {
                    Log.i(TAG, "Auth data received. username: " + userData.getUserName());
                    getAuthStore().saveCredentials(userData);
                    Log.i(TAG, "Saving install settings");
                    // Credentials are saved before the ids. commit writes synchronously.
                    SharedPreferences prefs = context.getSharedPreferences(INSTALL_SETTINGS, Context.MODE_PRIVATE);
                    prefs.edit().putLong(PLAN_ID, planId).putLong(FRIEND_ID, friendId).commit();
                } else {
                    Log.e(TAG, "Null auth data");
                }
                getWakeLockHolder().release();
            }
        });
    }

    public WakeLockHolder getWakeLockHolder() {
        return mWakeLockHolder;
    }

    public AppRestService getRestService() {
        return mRestService;
    }

    public AuthStore getAuthStore() {
        return mAuthStore;
    }

    /**
     * Decodes the whole string once, then splits it on "&" and each part on "=". For example,
     * "planId=5&userId=7&token=abc" gives planId 5, userId 7 and token abc. A part with no "=" or
     * an empty value is dropped, "token=a=b" keeps only "a", and a repeated key keeps its last
     * value. Because decoding happens before splitting, an encoded "&" or "=" inside a value also
     * splits.
     */
    private static Map<String, String> getQueryMap(String query) {
        String[] params = Uri.decode(query).split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String[] keyValuePair = param.split("=");
            if (keyValuePair.length > 1) {
                String name = keyValuePair[0];
                String value = keyValuePair[1];
                map.put(name, value);
            }
        }
        return map;
    }
}
