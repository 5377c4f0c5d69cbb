package com.syvatro.ezdo.fragment;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.EFragment;

/**
 * The "can't do it now" chooser for events that cannot move (a fixed date, or a plan that starts
 * on the client's weekday): its layout offers snooze and decline only.
 */
@EFragment(R.layout.fragment_confirm_dismiss_fixed)
public class ConfirmDismissFragmentFixedPlan extends ConfirmDismissFragment {
}
