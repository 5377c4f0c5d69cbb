package com.syvatro.ezdo.util;

import android.content.Context;

import com.syvatro.ezdo.net.AuthStore_;

public final class ShareHelper_
        extends ShareHelper {


    private Context context_;

    private ShareHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call. AuthStore is the shared singleton.
     */
    public static ShareHelper_ getInstance_(Context context) {
        return new ShareHelper_(context);
    }

    private void init_() {
        mContext = context_;
        mAuthStore = AuthStore_.getInstance_(context_);
    }

}
