/*
 * Builds the helper around a Context and creates mCommonPreferences from it; rebind swaps the
 * Context and rebuilds that preferences object, so later reads use the new Context.
 */
package com.syvatro.ezdo.util.preferences;

import android.content.Context;

public final class CommonPreferencesHelper_ 
    extends CommonPreferencesHelper
{

    private Context context_;

    private CommonPreferencesHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonPreferencesHelper_ getInstance_(Context context) {
        return new CommonPreferencesHelper_(context);
    }

    private void init_() {
        mCommonPreferences = new Common_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
