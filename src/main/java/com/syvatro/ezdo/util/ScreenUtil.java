package com.syvatro.ezdo.util;

import android.content.res.Resources;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * Status bar height in pixels from the system resources, or 0 when it is unknown.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
