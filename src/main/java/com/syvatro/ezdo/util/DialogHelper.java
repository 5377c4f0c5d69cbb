/*
 * Shows a server error to the user. The error string is parsed as JSON. When its ExceptionMessage
 * field is present and non-empty, it appears in a non-cancelable dialog whose OK button returns to
 * the plans screen. Otherwise the raw string is shown as a short toast.
 */
package com.syvatro.ezdo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.MyPlansActivity_;
import com.syvatro.ezdo.provider.DBPlansProvider;

import org.json.JSONObject;

public class DialogHelper {
    private static final String TAG = DialogHelper.class.getSimpleName();
    public static DBPlansProvider dbPlansProvider;
    Handler timerHandler = new Handler();

    public static void showErrorMessage(final Context context, String errorString) {

        try {
            JSONObject jsonObject = new JSONObject(errorString);
            // getString throws when the key is missing, and the constructor throws on non-JSON
            // text; both land in the catch below, which toasts the raw string instead.
            final String errorMessage = jsonObject.getString("ExceptionMessage");

            if (!TextUtils.isEmpty(errorMessage) && context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(errorMessage);
                // Not cancelable, so OK is the only way to close it, and OK always starts
                // MyPlansActivity.
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // NEW_TASK lets the start work from a non-Activity context, and
                                // CLEAR_TOP removes activities above an existing plans screen;
                                // noPopups is handed to that screen.
                                MyPlansActivity_.intent(context)
                                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .noPopups(true)
                                        .start();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (context != null) {
                showToast(context, errorString);
            }

            Log.d(TAG, errorMessage);
        } catch (Exception e) {

            e.printStackTrace();

            // A null or empty error string shows nothing.
            if (!TextUtils.isEmpty(errorString) && context != null) {
                showToast(context, errorString);
            }
        }
    }

    private static void showDialog() {
    }

    /**
     * Toast failures are logged instead of propagating to the caller.
     */
    private static void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Log.w(TAG, "showToast " + message, ex);
        }
    }
}
