/*
 * A base RestCallback that ignores success and only logs failures, under a tag set to the runtime
 * subclass's class name that ErrorCallback and its subclasses reuse.
 */
package com.syvatro.ezdo.net.adapters;

import com.syvatro.ezdo.net.RestCallback;
import com.syvatro.ezdo.util.Log;

public class RestCallbackAdapter<T>
    implements RestCallback<T> {
    protected String TAG = getClass().getName();

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailed(Throwable exception) {
        Log.i(TAG, "onFailed", exception);
    }
}
