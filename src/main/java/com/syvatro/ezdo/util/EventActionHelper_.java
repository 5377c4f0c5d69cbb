/*
 * Creates a new EventActionHelper on each getInstance_ call and sets its context; rebind swaps a
 * different context into an existing instance.
 */
package com.syvatro.ezdo.util;

import android.content.Context;

/** Note: This class is for AndroidAnnotations internal use only */
public final class EventActionHelper_
        extends EventActionHelper {


    private Context context_;

    private EventActionHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static EventActionHelper_ getInstance_(Context context) {
        return new EventActionHelper_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
