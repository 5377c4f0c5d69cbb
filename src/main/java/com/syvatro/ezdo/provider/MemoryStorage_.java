package com.syvatro.ezdo.provider;

import android.content.Context;

/**
 * Singleton holder of the in-memory cache. Nothing is injected.
 */
public final class MemoryStorage_ extends MemoryStorage {

    private static MemoryStorage_ instance_;

    private MemoryStorage_() {
    }

    /**
     * Lazily creates the one instance; the context is not used.
     */
    public static MemoryStorage_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MemoryStorage_();
        }
        return instance_;
    }

}
