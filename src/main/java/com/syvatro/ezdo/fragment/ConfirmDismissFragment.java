package com.syvatro.ezdo.fragment;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.util.ChangeEventState;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * "Can't do it now" chooser: snooze, move or decline. It is shown on the child manager of a
 * fragment that implements ChangeEventState, which carries out the choice.
 */
@EFragment(R.layout.fragment_confirm_dismiss)
public class ConfirmDismissFragment extends BaseFragment {

    public ConfirmDismissFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Click(R.id.snooze)
    protected void onSnoozeClicked() {
        ChangeEventState parent = (ChangeEventState) getParentFragment();
        dismiss();
        parent.onSnoozeClicked();
    }

    @Click(R.id.move)
    protected void onMoveClicked() {
        ChangeEventState parent = (ChangeEventState) getParentFragment();
        dismiss();
        parent.onMoveClicked();
    }

    @Click(R.id.decline)
    protected void onDeclineClicked() {
        ChangeEventState parent = (ChangeEventState) getParentFragment();
        dismiss();
        parent.onDeclineClicked();
    }
}
