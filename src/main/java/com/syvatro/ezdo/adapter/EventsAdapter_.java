/*
 * Subclass of EventsAdapter whose getInstance_ makes a new instance on each call and stores the
 * given context in mContext; rebind swaps in another one.
 */
package com.syvatro.ezdo.adapter;

import android.content.Context;

public final class EventsAdapter_
    extends EventsAdapter
{

    private Context context_;

    private EventsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static EventsAdapter_ getInstance_(Context context) {
        return new EventsAdapter_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
