/*
 * Shows a platform time picker dialog seeded from the initDate argument, or from the current time
 * when none is given, and reports the chosen hour and minute to a caller-set listener. The
 * listener is held only in a field, so it has to be set on the instance after creation. The min
 * and max arguments are stored, but the range check does not consult them.
 */
package com.syvatro.ezdo.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.TempFragmentDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

@EFragment
public class TimePickerFragment extends TempFragmentDialog implements TimePickerDialog.OnTimeSetListener {

    @FragmentArg
    protected DateTime initDate;
    @FragmentArg
    protected DateTime minDate;
    @FragmentArg
    protected DateTime maxDate;

    private OnTimeSetListener mOnTimeSetListener;

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        DateTime date = getInitDate();
        if (date != null) {
            hour = date.getHourOfDay();
            minute = date.getMinuteOfHour();
        }

        // The 12 or 24 hour clock follows the device's system setting.
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        OnTimeSetListener listener = getOnTimeSetListener();
        // With no listener the choice is dropped. isInRange returns true for every time, so the
        // listener check is the only filter.
        if (listener != null && isInRange(hourOfDay, minute)) {
            listener.onTimeSet(hourOfDay, minute);
        }
    }

    private boolean isInRange(int hourOfDay, int minute) {
        return true;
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

    public OnTimeSetListener getOnTimeSetListener() {
        return mOnTimeSetListener;
    }

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        mOnTimeSetListener = onTimeSetListener;
    }
}
