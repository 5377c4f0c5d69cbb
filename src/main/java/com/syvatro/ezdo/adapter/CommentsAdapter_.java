/*
 * Subclass of CommentsAdapter whose getInstance_ makes a new instance on each call and stores the
 * given context in mContext; rebind swaps in another context the same way.
 */
package com.syvatro.ezdo.adapter;

import android.content.Context;

public final class CommentsAdapter_
    extends CommentsAdapter
{

    private Context context_;

    private CommentsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CommentsAdapter_ getInstance_(Context context) {
        return new CommentsAdapter_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
