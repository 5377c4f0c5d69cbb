package com.syvatro.ezdo.util;

import android.content.Context;

public final class ImageHelper_
        extends ImageHelper {


    private ImageHelper_(Context context) {
    }

    /**
     * Returns a new instance on every call; the bean has nothing to inject.
     */
    public static ImageHelper_ getInstance_(Context context) {
        return new ImageHelper_(context);
    }

}
