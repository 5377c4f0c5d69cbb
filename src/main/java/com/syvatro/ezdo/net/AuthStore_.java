/*
 * Supplies the single AuthStore instance, created on the first request with the application
 * context. It is wired by assigning the preference helpers and the context, then calling init.
 */
package com.syvatro.ezdo.net;

import android.content.Context;

import com.syvatro.ezdo.util.preferences.Common_;
import com.syvatro.ezdo.util.preferences.User_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthStore_
    extends AuthStore
{

    private Context context_;
    private static AuthStore_ instance_;

    private AuthStore_(Context context) {
        context_ = context;
    }

    public static AuthStore_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the instance is built and restored afterwards, so
            // construction registers nothing with the notifier that was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuthStore_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mCommon = new Common_(context_);
        mUser = new User_(context_);
        mContext = context_;
        // Must come last, because init reads mUser, which is assigned above.
        init();
    }

}
