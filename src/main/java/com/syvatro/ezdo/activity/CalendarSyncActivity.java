/*
 * Hosts the calendar-sync fragment and, in parallel, asks the calendar provider for the available
 * calendars. When that list arrives while the activity is still resumed, each calendar is turned
 * into a row map and shown in a picker dialog. The dialog reports back through onConfirm or
 * onCancel. Confirming copies the events of the plan given by the userPlanId extra into the chosen
 * calendar behind an overlay. Cancelling, or a failed copy, closes the activity.
 */
package com.syvatro.ezdo.activity;

import android.support.v4.util.ArrayMap;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.CalendarsListDialog;
import com.syvatro.ezdo.fragment.CalendarsListDialog_;
import com.syvatro.ezdo.fragment.SyncWithCalendarFragment;
import com.syvatro.ezdo.fragment.SyncWithCalendarFragment_;
import com.syvatro.ezdo.model.CalendarInstance;
import com.syvatro.ezdo.provider.CalendarProvider;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class CalendarSyncActivity extends BaseActivity implements CalendarsListDialog.ConfirmationListener<Map<String, Object>> {

    /**
     * Key for the calendar id inside each option map; onConfirm reads the value stored under this
     * key and casts it to Long.
     */
    public static final String ID = "id";

    @Bean
    protected CalendarProvider mCalendarProvider;
    @Extra
    protected long userPlanId;

    @AfterViews
    public void injectFragment() {
        SyncWithCalendarFragment fragment = SyncWithCalendarFragment_.builder().build();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }

    @AfterViews
    public void requestCalendarsList() {
        CalendarProvider calendarProvider = getCalendarProvider();

        calendarProvider.getCalendarsList(new CalendarProvider.CalendarCallback<List<CalendarInstance>>() {
            @Override
            public void onSuccess(List<CalendarInstance> result) {
                // The list arrives asynchronously, so the dialog is only shown if the user is
                // still on this screen; otherwise the result is only dropped.
                if (isActResumed()) {
                    Log.d(TAG, "Calendars list " + result);

                    // Each calendar becomes one map: display name under text1, account name under
                    // text2, and its id under ID for the confirm step.
                    List<Map<String, ?>> options = new ArrayList<>(result.size());
                    for (CalendarInstance calendarInstance : result) {
                        ArrayMap<String, Object> option = new ArrayMap<String, Object>();
                        option.put("text1", calendarInstance.getDisplayName());
                        option.put("text2", calendarInstance.getAccountName());
                        option.put(ID, calendarInstance.getId());
                        options.add(option);
                    }

                    CalendarsListDialog dialog = CalendarsListDialog_.builder().titleId(R.string.title_choose_calendar).build();
                    dialog.setOptions(options);
                    dialog.show(getSupportFragmentManager(), "selectCalendar");
                }
            }

            @Override
            public void onFailed(String error, Throwable e) {
                // A failed lookup leaves the activity open with no dialog, showing only the error
                // toast.
                Log.w(TAG, error, e);
                showToast(error);
            }
        });
    }

    public CalendarProvider getCalendarProvider() {
        return mCalendarProvider;
    }

    public long getUserPlanId() {
        return userPlanId;
    }

    @Override
    public void onConfirm(int requestId, Map<String, Object> param) {
        final Long id = (Long) param.get(ID);

        // The overlay stays up until one of the two callbacks below hides it.
        showOverlay();

        getCalendarProvider().addEventsFromPlanAsync(getUserPlanId(), id, new CalendarProvider.CalendarCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideOverlay();
                showToast("Success");
            }

            @Override
            public void onFailed(String error, Throwable e) {
                hideOverlay();
                Log.w(TAG, error, e);
                showToast(error);
                // A failed copy closes the screen, while a successful one leaves it open after the
                // toast.
                finish();
            }
        });
    }

    @Override
    public void onCancel(int requestId, Map<String, Object> param) {
        // Backing out of the calendar picker leaves nothing to do here, so the activity closes.
        finish();
    }
}
