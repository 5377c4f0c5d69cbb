/*
 * Holds the calendar-writing logic shared by the platform variants; subclasses supply the events
 * URI, the calendar query and, where needed, different column keys or extra insert values. Plan
 * operations first load the plan's events through DBEventsProvider, then insert or delete each one
 * through the ContentResolver on a BackgroundExecutor thread. Each inserted row is linked back to
 * its local event through the events provider, and removal and update only act on events whose
 * calendar event id is non-zero. Success is posted to the main looper; a failure while writing
 * goes to the default uncaught exception handler rather than to the callback.
 */
package com.syvatro.ezdo.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syvatro.ezdo.model.CalendarInstance;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.ShareHelper;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Android API works slightly different on different platform versions.
 */
abstract class CalendarProviderBehaviour {

    /**
     * Uses the runtime class name, so log lines show which platform subclass produced them.
     */
    protected final String TAG = getClass().getName();

    private final Context mContext;
    private DBEventsProvider mEventsProvider;
    private DBPlansProvider mPlansProvider;
    /**
     * Bound to the main looper, so every success callback posted through it runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    CalendarProviderBehaviour(Context context) {
        mContext = context;
    }

    public abstract List<CalendarInstance> getAvailableCalendars();

    /**
     * Once the plan's events load, they are inserted in the background. Load errors are logged and
     * passed to onFailed, but insert errors never reach the callback.
     */
    public void addEventsFromPlan(final long userPlanId, final long calendarId, final CalendarProvider.CalendarCallback<Void> callback) {
        getEventsProvider().getEventsForPlan(userPlanId, 0, false, new DBEventsProvider.EventsCallback() {
            @Override
            public void onLoaded(List<Event> result) {
                // mark plan as synced with the calendar, once its events are loaded
                getPlansProvider().markPlanAsSynced(userPlanId, calendarId);
                putEventsList(calendarId, result, callback);
            }

            @Override
            public void onError(String error, Throwable e) {
                Log.w(TAG, error, e);
                callback.onFailed(error, e);
            }
        });
    }

    /**
     * Deletes every event of the plan from the calendar; events never linked to a calendar row are
     * skipped inside removeEvent(long).
     */
    public void removeEventsForPlan(long userPlanId, final CalendarProvider.CalendarCallback<Void> callback) {
        getEventsProvider().getEventsForPlan(userPlanId, 0, false, new DBEventsProvider.EventsCallback() {
            @Override
            public void onLoaded(List<Event> result) {
                removeEventsList(result, callback);
            }

            @Override
            public void onError(String error, Throwable e) {
                Log.w(TAG, error, e);
                callback.onFailed(error, e);
            }
        });
    }

    /**
     * Deletes on a background thread and posts success only after the whole list is processed. A
     * Throwable part-way through leaves the earlier deletions in place and goes to the default
     * uncaught exception handler, so the callback gets neither onSuccess nor onFailed.
     */
    private void removeEventsList(final List<Event> result, final CalendarProvider.CalendarCallback<Void> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    for (Event event : result) {
                        removeEvent(event);
                    }
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            fireSuccess(null, callback);
                        }
                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Callback form of single-event removal, with the same threading and error routing as
     * removeEventsList for a one-element list.
     */
    public void removeEvent(final Event event, final CalendarProvider.CalendarCallback<Void> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    removeEvent(event);
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            fireSuccess(null, callback);
                        }
                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Synchronous; the callers in this class run it on the executor thread.
     */
    protected void removeEvent(final Event event) {
        long calendarEventId = event.getCalendarEventId();
        removeEvent(calendarEventId);
    }

    /**
     * An id of 0 means the event was never inserted into a calendar, so nothing is deleted.
     * Otherwise the row URI is the events URI with the id appended; for example, id 42 gives
     * <eventsUri>/42.
     */
    protected void removeEvent(long calendarEventId) {
        if (calendarEventId != 0) {
            ContentResolver cr = getContext().getContentResolver();
            Uri deleteUri = ContentUris.withAppendedId(getEventsUri(), calendarEventId);
            int rows = cr.delete(deleteUri, null, null);
            Log.i(TAG, "Rows deleted: " + rows);
        }
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * Reloads the local event by id before writing, so the calendar row gets the stored name,
     * description and times.
     */
    public void updateEvent(long userEventId, final CalendarProvider.CalendarCallback<Void> callback) {
        getEventsProvider().getEvent(userEventId, new DBEventsProvider.EventCallback() {
            @Override
            public void onLoaded(Event result) {
                updateEventAsync(result, callback);
            }

            @Override
            public void onError(String error, Throwable e) {
                callback.onFailed(error, e);
            }
        });
    }


    /**
     * Background update with the same success and error routing as the other write tasks; an event
     * whose calendar event id is 0 is skipped but still reports success.
     */
    private void updateEventAsync(final Event result, final CalendarProvider.CalendarCallback<Void> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    editEvent(result);

                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            fireSuccess(null, callback);
                        }
                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    /**
     * Dismissed events are left out. With calendarId 0, addEvent writes nothing, yet onSuccess
     * still fires.
     */
    protected void putEventsList(final long calendarId, final List<Event> events, final CalendarProvider.CalendarCallback<Void> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    for (Event event : events) {
                        if (!event.isDismissed()) {
                            addEvent(calendarId, event);
                        }
                    }

                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            fireSuccess(null, callback);
                        }
                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Void callbacks always receive null; a null callback is ignored.
     */
    private void fireSuccess(final Object o, final CalendarProvider.CalendarCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Single-event counterpart of putEventsList, without the dismissed check.
     */
    public void addEvent(final long calendarId, final Event event, final CalendarProvider.CalendarCallback<Void> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    addEvent(calendarId, event);

                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            fireSuccess(null, callback);
                        }
                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Inserts first, then links, so the new row id is recorded with the local event; removal and
     * update only act on events carrying a non-zero calendar event id.
     */
    protected void addEvent(long calendarId, Event event) {
        if (calendarId != 0) {
            ContentValues eventValue = createEvent(calendarId, event);
            long eventId = insertEvent(eventValue);
            linkEvent(event, eventId);
        }
    }

    /**
     * Updates only events already linked to a calendar row. The update values carry no calendar
     * id, so the row stays in its calendar.
     */
    protected void editEvent(Event event) {
        if (event.getCalendarEventId() != 0) {
            ContentValues eventValue = createUpdateEvent(event);
            updateEvent(event.getCalendarEventId(), eventValue);
        }
    }

    private void linkEvent(Event event, long calendarEventId) {
        getEventsProvider().addCalendarEventId(event, calendarEventId);
    }

    /**
     * The provider returns the new row's URI, whose last path segment is the numeric id; for
     * example, .../events/57 yields 57.
     */
    protected long insertEvent(ContentValues eventValue) {
        final Uri eventsURI = getEventsUri();
        Uri uri = getContext().getContentResolver().insert(eventsURI, eventValue);
        Log.d(TAG, "Result uri " + uri);

        long eventID = Long.parseLong(uri.getLastPathSegment());
        Log.d(TAG, "New event id " + eventID);
        return eventID;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    protected long updateEvent(long calendarEventId, ContentValues eventValue) {
        Uri editUri = ContentUris.withAppendedId(getEventsUri(), calendarEventId);
        int rows = getContext().getContentResolver().update(editUri, eventValue, null, null);
        Log.d(TAG, "Rows updated " + rows);

        return rows;
    }

    /**
     * Builds the insert values with start and end in epoch milliseconds. Column names come from
     * the overridable key getters so subclasses can swap them.
     */
    protected ContentValues createEvent(long calendarId, Event event) {
        ContentValues eventValues = new ContentValues();

        long startMillis = event.getStartDateChecked().getMillis();
        long endMillis = event.getEndTime().getMillis();

        eventValues.put(getCalendarIdKey(), calendarId);
        eventValues.put(getTitleKey(), event.getName());
        String descr = getDescription(event);
        eventValues.put(getDescriptionKey(), descr);
        eventValues.put(getStartDateKey(), startMillis);
        eventValues.put(getEndDateKey(), endMillis);
        return eventValues;
    }

    /**
     * Puts the share link after the short description with one space between them; for example,
     * "Run 5k" and link L give "Run 5k L". Subclasses may leave the link out.
     */
    protected String getDescription(Event event) {
        String eventLink = ShareHelper.getEventLink(event);
        return String.format("%s %s", event.getShortDescr(), eventLink);
    }

    /**
     * Update values have no calendar id, and the description is the short description alone,
     * without the share link that getDescription adds on insert.
     */
    protected ContentValues createUpdateEvent(Event event) {
        ContentValues eventValues = new ContentValues();

        long startMillis = event.getStartDateChecked().getMillis();
        long endMillis = event.getEndTime().getMillis();

        eventValues.put(getTitleKey(), event.getName());
        eventValues.put(getDescriptionKey(), event.getShortDescr());
        eventValues.put(getStartDateKey(), startMillis);
        eventValues.put(getEndDateKey(), endMillis);
        return eventValues;
    }

    /**
     * Base column names for the events table, used as they are by the GB and HC impls; the ICS
     * impl overrides each key getter with a CalendarContract constant.
     */
    protected String getEndDateKey() {
        return "dtend";
    }

    protected String getStartDateKey() {
        return "dtstart";
    }

    protected String getDescriptionKey() {
        return "description";
    }

    protected String getTitleKey() {
        return "title";
    }

    protected String getCalendarIdKey() {
        return "calendar_id";
    }

    protected abstract Uri getEventsUri();

    /**
     * Created lazily on first use with this object's context and reused after that;
     * getPlansProvider works the same way.
     */
    protected DBEventsProvider getEventsProvider() {
        if (mEventsProvider == null) {
            mEventsProvider = DBEventsProvider_.getInstance_(getContext());
        }
        return mEventsProvider;
    }

    protected DBPlansProvider getPlansProvider() {
        if (mPlansProvider == null) {
            mPlansProvider = DBPlansProvider_.getInstance_(getContext());
        }
        return mPlansProvider;
    }
}
