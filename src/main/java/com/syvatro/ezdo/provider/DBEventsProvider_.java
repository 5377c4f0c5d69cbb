/*
 * Shared events provider that moves each base-class call onto a fixed thread. getInstance_ builds
 * the one instance from the application context, and init_ fills the inherited fields that every
 * delegated method later reads, so init_ must finish before any override is used. Callback hooks
 * are posted to the main looper. Loads, saves, dismissals, snoozes, calendar updates and cache
 * clearing go to BackgroundExecutor, some under a named serial or after a delay, and any throwable
 * they raise reaches the default uncaught-exception handler. Every override returns void at once,
 * so results come back through the callbacks passed in.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.net.AppRestService_;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

/**
 * Events provider whose hooks run on fixed threads: the fire* overrides post to the main looper,
 * the @Background ones run on BackgroundExecutor. Each override only changes the thread and
 * delegates the real work to the superclass.
 */
public final class DBEventsProvider_ extends DBEventsProvider {

    /**
     * Holds the application context passed in by getInstance_, so the singleton never keeps an
     * Activity alive.
     */
    private Context context_;

    /**
     * Fills the inherited dependency fields before any delegated call reads them.
     */
    private void init_() {
        // Each dependency comes from its own getInstance_ with the stored application context, so
        // all of them are tied to the same long-lived context.
        mContext = context_;
        mAppRestService = AppRestService_.getInstance_(context_);
        mCalendarProvider = CalendarProvider_.getInstance_(context_);
        mCommonPreferencesHelper = CommonPreferencesHelper_.getInstance_(context_);
        mStorage = MemoryStorage_.getInstance_(context_);
    }

    /**
     * Private, so getInstance_ is the only way to get an instance.
     */
    private DBEventsProvider_(Context context) {
        context_ = context;
    }

    /**
     * Lazily creates the process-wide instance. Later calls return the first instance and ignore
     * their context argument.
     */
    public static DBEventsProvider_ getInstance_(Context context) {
        // Only the first call gets past this check; it constructs and initialises, and every later
        // call goes straight to the return.
        if (instance_ == null) {
            // The caller's view notifier is detached while init_ runs and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is taken here, so an Activity passing itself still leaves
            // the singleton holding the application, not the Activity.
            instance_ = new DBEventsProvider_(context.getApplicationContext());
            // init_ runs before getInstance_ returns, so the first caller already sees the
            // dependency fields set.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Static, so the instance lasts as long as the process; it stays null until the first
     * getInstance_ call.
     */
    private static DBEventsProvider_ instance_;

    /**
     * Bound to the main looper, so every callback posted through it reaches listeners on the UI
     * thread, whichever thread fired it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Every fire* override only posts to the main thread and returns at once. The callback runs
     * later, on the UI thread.
     */
    @Override
    public void fireEventsLoaded(final List<Event> events, final EventsCallback callback) {
        // Posts from one thread run in post order on the main looper, so fireEventsLoaded followed
        // by fireError reaches the callback in that same order.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // DBEventsProvider_.super picks the base implementation; a plain call here would
                // reach this override again and post forever.
                DBEventsProvider_.super.fireEventsLoaded(events, callback);
            }
        });
    }

    @Override
    public void fireEventLoaded(final Event event, final EventCallback callback) {
        // Same posting as fireEventsLoaded, for one event and an EventCallback.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBEventsProvider_.super.fireEventLoaded(event, callback);
            }
        });
    }

    @Override
    public void fireError(final String message, final Throwable e, final EventsCallback callback) {
        // The two fireError overloads differ only in callback type; each passes the message and
        // throwable on unchanged to the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBEventsProvider_.super.fireError(message, e, callback);
            }
        });
    }

    @Override
    public void fireError(final String message, final Throwable e, final EventCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBEventsProvider_.super.fireError(message, e, callback);
            }
        });
    }

    @Override
    public void snooze(final long eventId, final DateTime snoozedTime) {
        // An empty serial and zero delay mean the task waits for no other task, so two snoozes
        // queued together may run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.snooze(eventId, snoozedTime);
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught-exception handler rather than
                    // swallowed, as it would be on an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Uses the "db" serial, so deletes and saves run one after another in the order they were
     * queued.
     */
    @Override
    public void removeEventsForPlan(final long userPlanId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "db") {

            @Override
            public void execute() {
                try {
                    // For example, removeEventsForPlan(7) followed by saveEvents(items) runs the
                    // delete to completion before the save starts.
                    DBEventsProvider_.super.removeEventsForPlan(userPlanId);
                } catch (Throwable e) {
                    // On Android the default handler normally reports the crash and ends the
                    // process, so a failed delete is not silent.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs on a background thread after a 5000 ms delay, and the caller returns immediately.
     */
    @Override
    public void updateEventsInCalendar(final List<Event> newEvents) {
        // The delay counts from each call and nothing merges tasks, so two calls made 1000 ms
        // apart start their work at about 5000 and 6000 ms.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.updateEventsInCalendar(newEvents);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fireUpdateEventInCalendar(final Event currentEvent) {
        // Despite the fire prefix, this runs on a background thread after the same 5000 ms delay
        // as updateEventsInCalendar, not on the main looper.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.fireUpdateEventInCalendar(currentEvent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs on a background thread after a 500 ms delay, so the scheduler start happens after the
     * calling code has returned.
     */
    @Override
    public void startSchedulerServiceDelayed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.startSchedulerServiceDelayed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadEventFromDb(final long eventId, final EventCallback callback) {
        // The read runs off the main thread; if the base method reports through fireEventLoaded or
        // fireError, that call dispatches to this class's override and reaches the callback on the
        // UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.loadEventFromDb(eventId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEventsForAlert(final DateTime now, final EventsCallback callback) {
        // now is fixed by the caller, so the query uses the time of the call rather than the time
        // the task happens to run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.getEventsForAlert(now, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getEventsForSchedule(final DateTime now, final EventCallback callback) {
        // Its callback is an EventCallback, matching fireEventLoaded and the EventCallback
        // overload of fireError rather than the list hooks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.getEventsForSchedule(now, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void markAsDismissed(final Event event) {
        // Runs without a serial, so it keeps no fixed order against the "db" tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.markAsDismissed(event);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void markAsDismissed(final long eventId) {
        // Overload taking only the id; its threading matches the Event form.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.markAsDismissed(eventId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Uses the "clearing" serial, the same queue as DBPlansProvider_.removePlans.
     */
    @Override
    public void clearCache() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "clearing") {

            @Override
            public void execute() {
                try {
                    // Under the serial, a second clearCache queued while one is running waits
                    // until the first finishes.
                    DBEventsProvider_.super.clearCache();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveEvents(final Iterable<Event> items) {
        // items is handed on as given and read only when the task runs on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "db") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.saveEvents(items);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadEventsForPlan(final long userPlanId, final EventsCallback eventsCallback) {
        // Both plan loads have no serial, so neither waits for queued "db" writes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.loadEventsForPlan(userPlanId, eventsCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadFeaturedEventsForPlan(final long featuredPlanId, final EventsCallback eventsCallback) {
        // Same threading as loadEventsForPlan, keyed by the featured plan id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.loadFeaturedEventsForPlan(featuredPlanId, eventsCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveEvent(final Event currentEvent) {
        // Unlike saveEvents, this single save has an empty serial, so it runs outside the "db"
        // queue and can overlap those tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBEventsProvider_.super.saveEvent(currentEvent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
