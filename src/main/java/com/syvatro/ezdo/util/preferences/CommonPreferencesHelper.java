/*
 * Converts between Joda date-time values and the strings kept in the Common_ preferences, so
 * callers work with DateTime and LocalTime rather than text. Each getter reads one field from
 * mCommonPreferences and parses it with a shared ISO formatter, while each setter formats its
 * value and puts the string back. The last plan update uses the full ISO date-time format with
 * millis, and the sleep bounds use the time format with offset but without millis.
 * mCommonPreferences must be set before any getter or setter runs; the generated subclass sets it
 * in its constructor.
 */
package com.syvatro.ezdo.util.preferences;

import android.text.TextUtils;

import com.syvatro.ezdo.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

@EBean
public class CommonPreferencesHelper {

    private static final String TAG = CommonPreferencesHelper.class.getName();

    /**
     * ISO date, time with millis and offset, used for the last plan update stamp.
     */
    private static final DateTimeFormatter mDTF = ISODateTimeFormat.dateTime();

    /**
     * ISO time with seconds and offset but no millis; the sleep bounds are stored and parsed with
     * it.
     */
    private static final DateTimeFormatter mTF = ISODateTimeFormat.timeNoMillis();

    @Pref
    protected Common_ mCommonPreferences;

    public CommonPreferencesHelper() {
    }

    /**
     * Returns null when nothing is stored, since the key defaults to an empty string, and also
     * when the text fails to parse.
     */
    public DateTime getLastPlanUpdate() {
        Common_ commonPreferences = getCommonPreferences();
        String lastPlanUpdate = commonPreferences.lastPlanUpdate().get();
        return stringToDate(lastPlanUpdate);
    }

    /**
     * A null dt stores an empty string, which getLastPlanUpdate then reads back as null.
     */
    public void setLastPlanUpdate(DateTime dt) {
        String value = dateTimeToString(dt);
        getCommonPreferences().lastPlanUpdate().put(value);
    }

    /**
     * With no stored value the 23:00:00Z default is parsed; unparseable text gives null.
     */
    public LocalTime getBeginSleepTime() {
        Common_ commonPreferences = getCommonPreferences();
        String beginSleepTime = commonPreferences.beginSleepTime().get();
        return stringToLocalTime(beginSleepTime);
    }

    /**
     * A null time stores an empty string, so the getter then returns null rather than the default,
     * because the default only applies to an absent key.
     */
    public void setBeginSleepTime(LocalTime dt) {
        String value = timeToString(dt);
        getCommonPreferences().beginSleepTime().put(value);
    }

    public LocalTime getEndSleepTime() {
        Common_ commonPreferences = getCommonPreferences();
        String endSleepTime = commonPreferences.endSleepTime().get();
        return stringToLocalTime(endSleepTime);
    }

    public void setEndSleepTime(LocalTime dt) {
        String value = timeToString(dt);
        getCommonPreferences().endSleepTime().put(value);
    }


    public Common_ getCommonPreferences() {
        return mCommonPreferences;
    }

    /**
     * Parse errors are logged and swallowed, so callers see null for both empty and malformed text
     * and never an exception.
     */
    private DateTime stringToDate(String dateTimeString) {
        DateTimeFormatter dtf = getDTF();
        DateTime date = null;
        if (!TextUtils.isEmpty(dateTimeString)) {
            try {
                date = dtf.parseDateTime(dateTimeString);
            } catch (RuntimeException e) {
                Log.w(TAG, "updateFromServer", e);
            }
        }
        return date;
    }

    private String dateTimeToString(DateTime dt) {
        DateTimeFormatter dtf = getDTF();
        String value = "";
        if (dt != null) {
            value = dt.toString(dtf);
        }
        Log.i(TAG, "Saving date:" + value);
        return value;
    }

    private DateTime stringToTime(String timeString) {
        DateTimeFormatter tf = getTF();
        DateTime date = null;
        if (!TextUtils.isEmpty(timeString)) {
            try {
                date = tf.parseDateTime(timeString);
            } catch (RuntimeException e) {
                Log.w(TAG, "updateFromServer", e);
            }
        }
        return date;
    }

    /**
     * parseLocalTime keeps the clock fields and ignores the offset, so 23:00:00Z comes back as
     * 23:00 with no zone conversion.
     */
    private LocalTime stringToLocalTime(String timeString) {
        DateTimeFormatter tf = getTF();
        LocalTime date = null;
        if (!TextUtils.isEmpty(timeString)) {
            try {
                date = tf.parseLocalTime(timeString);
            } catch (RuntimeException e) {
                Log.w(TAG, "updateFromServer", e);
            }
        }
        return date;
    }

    private String timeToString(DateTime dt) {
        DateTimeFormatter tf = getTF();
        String value = "";
        if (dt != null) {
            value = dt.toString(tf);
        }
        Log.i(TAG, "Saving date:" + value);
        return value;
    }

    /**
     * Pairs with stringToLocalTime: both use the same formatter, so a stored bound parses back to
     * the same clock time.
     */
    private String timeToString(LocalTime dt) {
        DateTimeFormatter tf = getTF();
        String value = "";
        if (dt != null) {
            // The formatter reads an offset back, so the zoneless time is written as UTC, like the
            // 23:00:00Z default.
            value = dt.toDateTimeToday(DateTimeZone.UTC).toString(tf);
        }
        Log.i(TAG, "Saving date:" + value);
        return value;
    }

    public static DateTimeFormatter getTF() {
        return mTF;
    }

    public DateTimeFormatter getDTF() {
        return mDTF;
    }
}
