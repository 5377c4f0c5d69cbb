package com.syvatro.ezdo.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.OnBackPressedListener;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Asks for the day a finished or stopped plan starts again, from today on, and restarts it shifted
 * by that many days. Cancelling calls the back listener, so the caller can release its lock.
 */
@EFragment
public class ChooseStartDateFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The users plan id.
     */
    @FragmentArg
    protected long planId;

    @Bean
    protected DBPlansProvider mPlansProvider;

    private DBPlansProvider.PlansLoadCallback mCallback;
    private OnBackPressedListener mOnBackPressedListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LocalDate today = LocalDate.now();
        // The picker's month is 0-based.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        dialog.setTitle(R.string.choose_start_date_title);
        dialog.getDatePicker().setMinDate(today.toDate().getTime());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int shiftDays = Days.daysBetween(LocalDate.now(), new LocalDate(year, monthOfYear + 1, dayOfMonth)).getDays();
        mPlansProvider.restartPlan(planId, shiftDays, mCallback);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.doBack();
        }
    }

    public void setCallback(DBPlansProvider.PlansLoadCallback callback) {
        mCallback = callback;
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }
}
