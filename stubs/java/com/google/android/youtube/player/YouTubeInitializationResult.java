// Stand-in for the YouTube player API's com.google.android.youtube.player.YouTubeInitializationResult.
// Never handed out here: the stand-in player always initializes.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class YouTubeInitializationResult {

    private YouTubeInitializationResult() {
    }

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).create();
    }
}
