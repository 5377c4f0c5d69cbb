/*
 * Implements the Up navigation for an activity. It gets the declared parent's intent, then either
 * rebuilds a back stack or navigates up within the current task, and finally plays a right-sliding
 * exit animation. The two main entry points differ only in that one lets the caller modify the up
 * intent first.
 */
package com.syvatro.ezdo.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.syvatro.ezdo.R;

public final class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getName();

    private ActivityUtils() {
    }

    public static void handleUp(Activity activity) {
        handleUp(activity, true);
    }

    /**
     * Does nothing for a null activity.
     */
    public static void handleUp(Activity activity, boolean check) {
        if (activity != null) {
            Log.d(TAG, "Handle up");

            Intent upIntent = NavUtils.getParentActivityIntent(activity);
            // True when the activity was started from another task; then the parent chain is
            // rebuilt as a new task and this activity finished, otherwise the existing parent in
            // this task is brought back.
            if (NavUtils.shouldUpRecreateTask(activity,
                    upIntent)) {
                Log.d(TAG, "Create task stack");

                TaskStackBuilder.create(activity)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
                activity.finish();
            } else {
                NavUtils.navigateUpTo(activity, upIntent);
                Log.d(TAG, "Activity in same stack");
            }
            // Runs after either branch, so both ways of going up use the same slide animation.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    public static void handleUp(Activity activity, IntentInterceptor interceptor) {
        if (activity != null) {
            Log.d(TAG, "Handle up");

            Intent upIntent = NavUtils.getParentActivityIntent(activity);
            // The interceptor runs before the task decision, so changes it makes to the intent
            // reach the parent in both branches.
            if (interceptor != null) {
                interceptor.OnIntercept(upIntent);
            }

            if (NavUtils.shouldUpRecreateTask(activity,
                    upIntent)) {
                Log.d(TAG, "Create task stack");

                TaskStackBuilder.create(activity)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
                activity.finish();
            } else {
                NavUtils.navigateUpTo(activity, upIntent);
                Log.d(TAG, "Activity in same stack");
            }
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    public interface IntentInterceptor {
        public void OnIntercept(Intent intent);
    }
}
