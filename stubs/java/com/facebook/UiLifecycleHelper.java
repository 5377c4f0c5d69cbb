// Stand-in for the Facebook SDK 3.x com.facebook.UiLifecycleHelper: while its activity is resumed,
// the activity's status callback hears about the active Session's state changes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: a stand-in session lives only while the process does.
    }

    public void onResume() {
        Session.helperCallbacks.add(callback);
    }

    public void onPause() {
        Session.helperCallbacks.remove(callback);
    }

    public void onDestroy() {
        // onPause has removed the callback.
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing to keep.
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No login screen is started, so no result comes back for the session.
    }
}
