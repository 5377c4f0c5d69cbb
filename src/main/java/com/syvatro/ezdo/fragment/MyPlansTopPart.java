package com.syvatro.ezdo.fragment;

import android.view.View;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * Header of My plans: the title and the settings button.
 */
@EFragment(R.layout.fragment_my_plans_top_part)
public class MyPlansTopPart extends BaseFragment {

    @Click(R.id.menu)
    protected void onMenuClicked(View v) {
        showSettingsPopup(v);
    }
}
