/*
 * Subclass of PlanAdapter whose getInstance_ makes a new instance on each call and stores the
 * given context in mContext; rebind swaps in another one.
 */
package com.syvatro.ezdo.adapter;

import android.content.Context;

public final class PlanAdapter_
    extends PlanAdapter
{

    private Context context_;

    private PlanAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PlanAdapter_ getInstance_(Context context) {
        return new PlanAdapter_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
