package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.support.v4.app.TempFragmentDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.EFragment;

/**
 * A spinner on a transparent dialog that cannot be cancelled; it covers the screen while a
 * request runs.
 */
@EFragment
public class BusyOverlayDialog extends TempFragmentDialog {

    public BusyOverlayDialog() {
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme_Transparent);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(getActivity());
    }
}
