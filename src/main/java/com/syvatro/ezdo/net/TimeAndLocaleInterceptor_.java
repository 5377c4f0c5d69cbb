/*
 * Gives the process one interceptor: the first getInstance_ call builds it around the application
 * context, then init_ copies that context into the inherited mContext and calls setupLocale, so
 * locale setup runs once per instance.
 */
package com.syvatro.ezdo.net;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Lazily created singleton bound to the application context.
 */
public final class TimeAndLocaleInterceptor_
        extends TimeAndLocaleInterceptor {


    private static TimeAndLocaleInterceptor_ instance_;

    private Context context_;

    private TimeAndLocaleInterceptor_(Context context) {
        context_ = context;
    }

    public static TimeAndLocaleInterceptor_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TimeAndLocaleInterceptor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // mContext is set first, so setupLocale, which is called next, can use it.
        mContext = context_;
        setupLocale();
    }

}
