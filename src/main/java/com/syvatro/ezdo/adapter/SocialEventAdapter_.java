/*
 * Subclass of SocialEventAdapter whose getInstance_ makes a new instance on each call and stores
 * the given context in mContext; rebind swaps in another one.
 */
package com.syvatro.ezdo.adapter;

import android.content.Context;

public final class SocialEventAdapter_
    extends SocialEventAdapter
{

    private Context context_;

    private SocialEventAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SocialEventAdapter_ getInstance_(Context context) {
        return new SocialEventAdapter_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
