/*
 * Holds the one TokenAuthInterceptor instance. The first getInstance_ call builds it on the
 * application context and injects the context and the AuthStore singleton, and later calls return
 * that same object. The null check has no locking.
 */
package com.syvatro.ezdo.net;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TokenAuthInterceptor_
        extends TokenAuthInterceptor {


    private static TokenAuthInterceptor_ instance_;

    private Context context_;

    private TokenAuthInterceptor_(Context context) {
        context_ = context;
    }

    public static TokenAuthInterceptor_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global notifier is cleared while the bean is built and put back afterwards, so
            // construction leaves it as it found it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used whatever context is passed in, so the singleton
            // never holds an activity.
            instance_ = new TokenAuthInterceptor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        mAuthStore = AuthStore_.getInstance_(context_);
    }

}
