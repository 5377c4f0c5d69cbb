package com.syvatro.ezdo.fragment;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.util.ChangeEventState;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The "can't do it now" chooser for events that cannot move (a fixed date, or a plan that starts
 * on the client's weekday): snooze or decline only.
 */
@EFragment(R.layout.fragment_confirm_dismiss_fixed)
public class ConfirmDismissFragmentFixedPlan extends BaseFragment {

    public ConfirmDismissFragmentFixedPlan() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Click(R.id.snooze)
    protected void onSnoozeClicked() {
        ChangeEventState parent = (ChangeEventState) getParentFragment();
        dismiss();
        parent.onSnoozeClicked();
    }

    @Click(R.id.decline)
    protected void onDeclineClicked() {
        ChangeEventState parent = (ChangeEventState) getParentFragment();
        dismiss();
        parent.onDeclineClicked();
    }
}
