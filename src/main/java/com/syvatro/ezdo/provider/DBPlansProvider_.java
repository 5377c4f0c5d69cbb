/*
 * Wraps DBPlansProvider as a single shared instance that wires in its collaborators and moves
 * chosen methods onto other threads. Each fire* method and startGetPlanListDelayed is posted to a
 * main-thread Handler, so listener code always runs on the UI thread. The loading, updating,
 * removing and syncing methods are handed to BackgroundExecutor instead. Every override only calls
 * the superclass method inside the posted task, so that logic runs unchanged but later and on
 * another thread. init_ must finish before any of these methods run, because the superclass
 * methods read the fields it fills.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.AppRestService_;
import com.syvatro.ezdo.net.RestCallback;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper_;

import java.sql.SQLException;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.http.ResponseEntity;

public final class DBPlansProvider_ extends DBPlansProvider {


    /**
     * Application context saved by the constructor; init_ is its only reader.
     */
    private Context context_;

    /**
     * Fills the inherited collaborator fields with the shared instances of each service.
     * getInstance_ runs it exactly once, right after construction.
     */
    private void init_() {
        mContext = context_;
        mAppRestService = AppRestService_.getInstance_(context_);
        mSocialProvider = SocialProvider_.getInstance_(context_);
        mStorage = MemoryStorage_.getInstance_(context_);
        mCommonPreferencesHelper = CommonPreferencesHelper_.getInstance_(context_);
        mCalendarProvider = CalendarProvider_.getInstance_(context_);
    }

    private DBPlansProvider_(Context context) {
        context_ = context;
    }

    /**
     * Creates the instance on the first call only, so a context passed on a later call is ignored.
     * It stores the application context rather than the caller's, so the instance does not keep an
     * Activity alive.
     */
    public static DBPlansProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is detached while the instance is built and put back
            // afterwards, so creating it does not register anything with a view that happens to be
            // building at the same time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DBPlansProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Shared by the whole process; every caller of getInstance_ receives this object.
     */
    private static DBPlansProvider_ instance_;

    /**
     * Bound to the main looper, so posted Runnables run on the UI thread one after another in the
     * order they were posted. Callbacks fired from a background task therefore arrive in the order
     * they were fired.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Like every fire* override here, this returns at once; the callback runs later on the main
     * thread, even when the caller is a background task.
     */
    @Override
    public void fireError(final GetPlansPlanLoadCallback callback, final Exception e) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // The qualified super call is required inside the anonymous Runnable. A plain
                // fireError(callback, e) would reach this override again and repost itself without
                // end.
                DBPlansProvider_.super.fireError(callback, e);
            }
        });
    }

    @Override
    public void fireError(final String errorMsg, final Throwable t, final boolean isUpdatingList, final PlansLoadCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.fireError(errorMsg, t, isUpdatingList, callback);
            }
        });
    }

    @Override
    public void firePlansLoaded(final GetPlansPlanLoadCallback callback, final Map<Long, Plan> downloadedPlans) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.firePlansLoaded(callback, downloadedPlans);
            }
        });
    }

    @Override
    public void fireError(final SQLException sqle, final String msg, final PlanLoadCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.fireError(sqle, msg, callback);
            }
        });
    }

    @Override
    public void fireNothingChanged(final boolean isUpdatingList, final PlansLoadCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.fireNothingChanged(isUpdatingList, callback);
            }
        });
    }

    @Override
    public void fireDefaultPlansListChanged(final PlansLoadCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.fireDefaultPlansListChanged(callback);
            }
        });
    }

    @Override
    public void fireUserPlansListChanged(final PlansLoadCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.fireUserPlansListChanged(callback);
            }
        });
    }

    @Override
    public void firePlanLoaded(final Plan loadedPlan, final PlanLoadCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.firePlanLoaded(loadedPlan, callback);
            }
        });
    }

    /**
     * Runs the superclass method on the main thread 1000 ms later, not on a background thread.
     * Whatever it does therefore shares the UI thread with drawing.
     */
    @Override
    public void startGetPlanListDelayed(final boolean fromCache, final PlansLoadCallback callback) {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.startGetPlanListDelayed(fromCache, callback);
            }
        }, 1000L);
    }

    @Override
    public void fireObjectsChanged(final PlansLoadCallback callback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DBPlansProvider_.super.fireObjectsChanged(callback);
            }
        });
    }

    /**
     * The Task arguments are id, delay and serial. Here the delay is 500 ms and the serial is
     * empty, so the task waits half a second and then runs with no ordering relative to other
     * tasks.
     */
    @Override
    public void loadDownloadedPlansDelayed(final boolean fromCache, final PlansLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.loadDownloadedPlansDelayed(fromCache, callback);
                } catch (Throwable e) {
                    // Any Throwable is handed to the process's default uncaught handler, so a
                    // failure is reported the way an uncaught crash is instead of ending inside
                    // the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs on a background thread with no delay. The result reaches callback only through
     * the main-thread fire* methods above.
     */
    @Override
    public void updatePlanContinue(final Plan planToUpdate, final Plan changes, final PlanLoadCallback callback) {
        // A delay of 0 with an empty serial starts the task as soon as a pool thread is free, with
        // no order relative to other submitted tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.updatePlanContinue(planToUpdate, changes, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Loading runs off the main thread; the loaded plan or error comes back through the fire*
     * methods.
     */
    @Override
    public void loadPlan(final long userPlanId, final PlanLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.loadPlan(userPlanId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Only this method uses the serial "clearing", so repeated calls run one after another rather
     * than at the same time. It is still not ordered against tasks with an empty serial.
     */
    @Override
    public void removePlans() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "clearing") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.removePlans();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Processes a server response that the caller already holds, so only the local work after the
     * request runs on this background thread.
     */
    @Override
    public void startPlanContinue(final ResponseEntity<Plan> responseEntity, final boolean isDefault, final long planId, final PlansLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.startPlanContinue(responseEntity, isDefault, planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes no callback, so the caller cannot learn when marking finishes or whether it failed.
     */
    @Override
    public void markPlanAsSynced(final long userPlanId, final long calId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.markPlanAsSynced(userPlanId, calId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateFromServer(final PlansLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.updateFromServer(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void stopPlanContinue(final long planId, final PlansLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.stopPlanContinue(planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deletePlanContinue(final long planId, final PlansLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.deletePlanContinue(planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void restartPlanContinue(final ResponseEntity<Plan> responseEntity, final long planId, final PlansLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.restartPlanContinue(responseEntity, planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadDownloadedPlans(final GetPlansPlanLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.loadDownloadedPlans(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reports through a RestCallback rather than through the plan callbacks that the fire* methods
     * post.
     */
    @Override
    public void checkPlanUpdated(final RestCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.checkPlanUpdated(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadDownloadedFeaturedPlans(final PlansLoadCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.loadDownloadedFeaturedPlans(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Waits 500 ms, like loadDownloadedPlansDelayed, but unlike startGetPlanListDelayed the body
     * then runs on a background thread.
     */
    @Override
    public void startSchedulerServiceDelayed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {

            @Override
            public void execute() {
                try {
                    DBPlansProvider_.super.startSchedulerServiceDelayed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
