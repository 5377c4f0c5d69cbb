// Stand-in for the Facebook SDK 3.x com.facebook.Session: opening needs no login screen. It succeeds
// with a token made on the spot when the system property ezdo.facebookUser (<id>:<name>) is set,
// else the session closes with an error. State changes reach the UiLifecycleHelpers' callbacks on
// the main thread.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    static final String USER_PROPERTY = "ezdo.facebookUser";

    private static Session activeSession;
    /**
     * Callbacks of resumed UiLifecycleHelpers: they hear about whichever session is active.
     */
    static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

    private SessionState state;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Makes a new active session and opens it at once; allowLoginUI changes nothing here, and the
     * app passes no callback.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        if (System.getProperty(USER_PROPERTY) != null) {
            session.accessToken = "token-" + UUID.randomUUID();
            session.setState(SessionState.OPENED, null);
        } else {
            session.setState(SessionState.CLOSED_LOGIN_FAILED,
                    new Exception("Facebook login failed: " + USER_PROPERTY + " is not set"));
        }
        return session;
    }

    public final void closeAndClearTokenInformation() {
        accessToken = null;
        setState(SessionState.CLOSED, null);
    }

    public final String getAccessToken() {
        return accessToken;
    }

    final boolean isOpened() {
        return state != null && state.isOpened();
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Session.this == activeSession) {
                    for (StatusCallback helperCallback : new ArrayList<StatusCallback>(helperCallbacks)) {
                        helperCallback.call(Session.this, newState, exception);
                    }
                }
            }
        });
    }
}
