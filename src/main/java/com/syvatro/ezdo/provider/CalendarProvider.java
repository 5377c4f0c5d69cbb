/*
 * Writes the app's plans and events into the device calendar and lists the device's calendars.
 * After injection, selectBehavior picks one CalendarProviderBehaviour subclass by SDK level and
 * keeps it in mImpl. Every async method hands its arguments and callback straight to that object,
 * which does its own threading. Only getCalendarsList does its work here: it runs off the UI
 * thread and reports through fireSuccess or fireError, which are marked to run on the UI thread.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;
import android.os.Build;

import com.syvatro.ezdo.model.CalendarInstance;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.util.Log;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.SdkVersionHelper;

@EBean
public class CalendarProvider {
    private static final String TAG = CalendarProvider.class.getName();

    /**
     * Receives the outcome of an async call: onSuccess with the result (null for the Void
     * operations) or onFailed with a message and the cause.
     */
    public interface CalendarCallback<T> {
        void onSuccess(T result);

        void onFailed(String message, Throwable e);
    }

    @RootContext
    protected Context mContext;

    /**
     * Platform-specific worker set in selectBehavior and null until that runs, so none of the
     * async methods may be called before injection has finished.
     */
    private CalendarProviderBehaviour mImpl;

    public void addEventsFromPlanAsync(long userPlanId, long calendarId, CalendarCallback<Void> callback) {

        mImpl.addEventsFromPlan(userPlanId, calendarId, callback);
    }

    public void removeEventsForPlanAsync(long userPlanId, CalendarCallback<Void> callback) {
        mImpl.removeEventsForPlan(userPlanId, callback);
    }

    public void removeEventAsync(Event event, CalendarCallback<Void> callback) {
        mImpl.removeEvent(event, callback);
    }

    public void addEventAsync(long calendarId, Event event, CalendarCallback<Void> callback) {
        mImpl.addEvent(calendarId, event, callback);

    }


    public void updateEventAsync(long userEventId,  CalendarCallback<Void> callback) {
        mImpl.updateEvent(userEventId, callback);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reads the calendars on a background thread. A RuntimeException from the query becomes an
     * onFailed call with a fixed message instead of propagating; other Throwables are not caught
     * here.
     */
    @Background
    public void getCalendarsList(CalendarCallback<List<CalendarInstance>> callback) {

        List<CalendarInstance> calendars;
        try {
            calendars = mImpl.getAvailableCalendars();
            fireSuccess(calendars, callback);
        } catch (RuntimeException e) {
            fireError("Can't get events list", e, callback);
        }
    }

    /**
     * Runs after mContext is set, because each impl captures getContext() in its constructor. The
     * first matching branch wins: API 16 or later gets the JB impl, 14–15 the ICS impl, 11–13 the
     * HC impl, and anything older the GB impl. For example, API 15 selects
     * CalendarProviderICSImpl.
     */
    @AfterInject
    protected void selectBehavior() {
        int sdkInt = SdkVersionHelper.getSdkInt();
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            mImpl = new CalendarProviderJBImpl(getContext());
            Log.i(TAG, "Selected impl " + CalendarProviderJBImpl.class.getName());
        } else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mImpl = new CalendarProviderICSImpl(getContext());
            Log.i(TAG, "Selected impl " + CalendarProviderICSImpl.class.getName());
        } else if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            mImpl = new CalendarProviderHCImpl(getContext());
            Log.i(TAG, "Selected impl " + CalendarProviderHCImpl.class.getName());
        } else {
            mImpl = new CalendarProviderGBImpl(getContext());
            Log.i(TAG, "Selected impl " + CalendarProviderGBImpl.class.getName());
        }
    }

    /**
     * Marked for the UI thread so the callback runs there; a null callback is ignored, and the
     * same holds for fireSuccess below.
     */
    @UiThread
    protected void fireError(String message, RuntimeException e, CalendarCallback<List<CalendarInstance>> callback) {
        if (callback != null) {
            callback.onFailed(message, e);
        }
    }

    @UiThread
    protected void fireSuccess(List<CalendarInstance> calendars, CalendarCallback<List<CalendarInstance>> callback) {
        if (callback != null) {
            callback.onSuccess(calendars);
        }
    }

}
