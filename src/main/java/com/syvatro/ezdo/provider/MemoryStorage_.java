package com.syvatro.ezdo.provider;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton holder of the in-memory cache. Nothing is injected, so init_ is empty.
 */
public final class MemoryStorage_ extends MemoryStorage {

    private Context context_;

    private MemoryStorage_(Context context) {
        context_ = context;
    }

    /**
     * Lazily creates the one instance, bound to the application context. Later calls return it and
     * ignore their context argument.
     */
    public static MemoryStorage_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's view notifier is detached while init_ runs and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MemoryStorage_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static MemoryStorage_ instance_;

    private void init_() {
    }

}
