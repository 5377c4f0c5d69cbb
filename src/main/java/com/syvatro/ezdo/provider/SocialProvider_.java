/*
 * Builds the single shared SocialProvider on the first getInstance_ call, wiring its context and
 * REST service, and returns that same instance on later calls.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;

import com.syvatro.ezdo.net.AppRestService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialProvider_
        extends SocialProvider {

    private Context context_;

    private SocialProvider_(Context context) {
        context_ = context;
    }

    public static SocialProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the instance is built and restored
            // afterwards, so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SocialProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        mAppRestService = AppRestService_.getInstance_(context_);
    }

    private static SocialProvider_ instance_;

}
