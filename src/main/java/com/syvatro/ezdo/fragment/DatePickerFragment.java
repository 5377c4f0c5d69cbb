package com.syvatro.ezdo.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.TempFragmentDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

/**
 * Date picker dialog that hands the chosen date to an optional listener, with a 1-based month as
 * joda-time counts it.
 */
@EFragment
public class DatePickerFragment extends TempFragmentDialog implements DatePickerDialog.OnDateSetListener {

    @FragmentArg
    protected DateTime initDate;
    @FragmentArg
    protected DateTime minDate;
    @FragmentArg
    protected DateTime maxDate;

    /**
     * A plain field, not a fragment argument, so a recreated dialog has no listener until it is
     * set again.
     */
    private OnDateSetListener mOnDateSetListener;

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Today is the fallback when no initDate argument is given. The platform picker counts
        // months from 0.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DateTime date = getInitDate();
        if (date != null) {
            year = date.getYear();
            month = date.getMonthOfYear() - 1;
            day = date.getDayOfMonth();
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The picker offers only days within the borders; a missing border leaves that side open.
        if (getMinDate() != null) {
            dialog.getDatePicker().setMinDate(getMinDate().withTimeAtStartOfDay().getMillis());
        }
        if (getMaxDate() != null) {
            dialog.getDatePicker().setMaxDate(getMaxDate().getMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // With no listener set, the chosen date is discarded.
        OnDateSetListener listener = getOnDateSetListener();
        if (listener != null) {
            listener.onDateSet(year, monthOfYear + 1, dayOfMonth);
        }
    }

    public DateTime getInitDate() {
        return initDate;
    }

    public DateTime getMinDate() {
        return minDate;
    }

    public DateTime getMaxDate() {
        return maxDate;
    }

    public OnDateSetListener getOnDateSetListener() {
        return mOnDateSetListener;
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        mOnDateSetListener = onDateSetListener;
    }
}
