/*
 * Keeps the user's plans in step between a remote REST service, two local ORMLite tables (started
 * user plans and featured plans) and the in-memory MemoryStorage, and reports changes to UI
 * listeners through PlansLoadCallback. getPlanList first serves plans from the local database or
 * memory, then asks the server for changes since the last saved update time;
 * ResultPlansLocalizedErrorCallback applies removed, new, changed and default plans to memory and
 * the database and saves the server time for the next request. Start, stop, restart and delete
 * send a REST call and, on success, continue in a background method that updates storage, events
 * and the scheduler service before notifying the caller on the UI thread. Two loading flags shared
 * by these paths feed the isUpdatingList value that most list notifications carry.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.table.TableUtils;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.db.FeaturedDatabaseHelper;
import com.syvatro.ezdo.db.dao.PlanDao;
import com.syvatro.ezdo.manager.EventManager;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.model.Plans;
import com.syvatro.ezdo.model.ResultPlans;
import com.syvatro.ezdo.model.SynchronizingPlanWrapper;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.CustomGsonHttpMessageConverter;
import com.syvatro.ezdo.net.RestCallback;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.notifysystem.SchedulerService_;
import com.syvatro.ezdo.util.Constants;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.Trace;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Singleton scope means one instance serves the whole app, so the loading flags, the restart
 * debounce fields and the error counter are shared by every caller and every background task.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DBPlansProvider {
    private static final String TAG = DBPlansProvider.class.getName();

    @RootContext
    protected Context mContext;

    @Bean
    protected AppRestService mAppRestService;
    @Bean
    protected CalendarProvider mCalendarProvider;
    @Bean
    protected SocialProvider mSocialProvider;
    @Bean
    protected CommonPreferencesHelper mCommonPreferencesHelper;
    @Bean
    protected MemoryStorage mStorage;

    private final Object LOCK = new Object();

    /**
     * True from the start of a database read in loadDownloadedPlans until its user-plan callback
     * runs; other callers seeing it true poll instead of starting a second read.
     */
    private boolean mLoadingDownloadedPlans;
    /**
     * True while getPlanList's server request is pending; cleared by its wrapper callback before
     * it forwards any result.
     */
    private boolean mLoadingRemotePlans;
    /**
     * The helpers and DAOs below are created on first use by their getters and reused afterwards.
     */
    private DatabaseHelper mDatabaseHelper;
    private FeaturedDatabaseHelper mFeaturedDatabaseHelper;
    private PlanDao mPlanDao;
    private PlanDao mFeaturedPlanDao;

    /**
     * Counts failed plan sync requests in ResultPlansLocalizedErrorCallback.onFailed; from the
     * fifth failure on, each failure also shows a connection toast.
     */
    private int planRequestErrorCount = 0;
    /**
     * Together with lastRestartTime, remembers the last restart so restartPlan(Plan, ...) can drop
     * a repeat of the same plan within 10 seconds.
     */
    protected Long previouslyRestartedPlanId;
    protected DateTime lastRestartTime;
    /**
     * Set before a restart request and cleared once the restarted plan's events are saved or
     * loaded, or their loading fails.
     */
    private boolean isRestarting;

    protected DBPlansProvider() {
    }

    @Override
    public String toString() {
        return "DBPlansProvider{" +
                " mLoadingDownloadedPlans=" + mLoadingDownloadedPlans +
                ", mLoadingRemotePlans=" + mLoadingRemotePlans +
                '}';
    }

    /**
     * Shorthand that skips the local database read and starts from what memory already holds.
     */
    public void getPlanList(PlansLoadCallback callback) {
        getPlanList(false, callback);
    }

    /**
     * Two-phase load: loadDownloadedPlans reports local plans at once, then the remote flag is
     * raised so those first reports carry isUpdatingList true while the server request runs. Each
     * wrapper method below clears the flag before forwarding, so the final report shows the
     * updated state. The forwarders ignore the lists they receive and re-read the lists from
     * storage instead.
     */
    @Trace
    public void getPlanList(boolean fromCache, final PlansLoadCallback callback) {
        Log.d(TAG, "entered get planList");
        loadDownloadedPlans(fromCache, callback);
        setLoadingRemotePlans(true);
        updateFromServer(new PlansLoadCallback() {
            @Override
            public void onUserPlanListChanged(List<Plan> result, boolean stillUpdating) {
                setLoadingRemotePlans(false);
                fireUserPlansListChanged(callback);
            }

            @Override
            public void onDefaultListChanged(List<Plan> result, boolean stillUpdating) {
                setLoadingRemotePlans(false);
                fireDefaultPlansListChanged(callback);
            }

            @Override
            public void onNothingChanged(boolean stillUpdating) {
                setLoadingRemotePlans(false);
                fireNothingChanged(isUpdatingList(), callback);
            }

            @Override
            public void onError(String message, Throwable t, boolean stillUpdating) {
                setLoadingRemotePlans(false);
                fireError(message, t, isUpdatingList(), callback);
            }

            @Override
            public void onObjectsChanged() {
                setLoadingRemotePlans(false);
                fireObjectsChanged(callback);
            }
        });
    }

    /**
     * AndroidAnnotations posts this to the UI thread after a 1000 ms delay, then runs an ordinary
     * getPlanList.
     */
    @UiThread(delay = 1000)
    protected void startGetPlanListDelayed(boolean fromCache, final PlansLoadCallback callback) {
        getPlanList(fromCache, callback);
    }

    /**
     * Serves the plan from memory when present; otherwise, including when memory holds the key
     * with a null value, loadPlan reads it from the database on a background thread. Either way
     * the result reaches the callback on the UI thread.
     */
    @Trace
    public void getDownloadedPlan(long planId, final PlanLoadCallback callback) {
        if (getStorage().containsDownloadedPlan(planId)) {
            Plan storedPlan = getStorage().getDownloadedPlan(planId);
            if (storedPlan != null) {
                firePlanLoaded(storedPlan, callback);
            } else {
                loadPlan(planId, callback);
            }
        } else {
            loadPlan(planId, callback);
        }
    }

    /**
     * Passes the server's result straight through; the callback is called without a null check, so
     * it must not be null.
     */
    @Trace
    public void downloadPlan(long planId, final RestCallback<Plan> callback) {
        getAppRestService().downloadPlan(planId, new LocalizedErrorCallback<Plan>(getContext()) {
            @Override
            protected void onSinglePointError(String message, int statusCode, Throwable t) {
                super.onSinglePointError(message, statusCode, t);
                callback.onFailed(t);
            }

            @Override
            public void onSuccess(Plan result) {
                super.onSuccess(result);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Calls with fromCache false, so no database read starts: if a read is already running it
     * waits for it, otherwise it answers at once from memory. Both the user-list and
     * nothing-changed cases hand back the full in-memory map, and the default-list notification is
     * ignored.
     */
    @Trace
    public void getDownloadedPlans(final GetPlansPlanLoadCallback callback) {
        loadDownloadedPlans(false, new PlansLoadCallback() {
            @Override
            public void onDefaultListChanged(List<Plan> result, boolean stillLoading) {

            }

            @Override
            public void onUserPlanListChanged(List<Plan> result, boolean stillLoading) {
                callback.onPlansLoaded(getStorage().getDownloadedPlans());
            }

            @Override
            public void onNothingChanged(boolean stillLoading) {
                callback.onPlansLoaded(getStorage().getDownloadedPlans());
            }

            @Override
            public void onError(String message, Throwable t, boolean stillLoading) {
                callback.onError(message, t);
            }

            @Override
            public void onObjectsChanged() {
                // loadDownloadedPlans never raises onObjectsChanged, so reaching this method is
                // logged as a failure.
                Log.wtf(TAG, "getDownloadedPlans -> onObjectsChanged");
            }
        });
    }

    /**
     * Starts by plan key and uses the plan's default flag to choose the server call; a null plan
     * is only logged and the callback is never called.
     */
    public void startPlan(Plan plan, final PlansLoadCallback callback) {
        if (plan != null) {
            final long planId = plan.getPlanKey();
            startPlan(planId, plan.isDefaultChecked(), callback);
        } else {
            Log.e(TAG, "Tried start null plan");
        }
    }

    /**
     * A null plan is ignored without notifying the callback.
     */
    @Trace
    public void stopPlan(final Plan plan, final PlansLoadCallback callback) {
        if (plan != null) {
            stopPlan(plan.getPlanKey(), callback);
        }
    }

    /**
     * Only after the server accepts the stop does stopPlanContinue change local state; on failure
     * nothing local changes and the callback gets the error.
     */
    @Trace
    public void stopPlan(final long planId, final PlansLoadCallback callback) {
        getAppRestService().stopPlan(planId, new LocalizedErrorCallback<Object>(getContext()) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                stopPlanContinue(planId, callback);
            }

            @Override
            protected void onSinglePointError(String message, int statusCode,
                                              Throwable t) {
                super.onSinglePointError(message, statusCode, t);
                fireError(message, t, isUpdatingList(), callback);
            }
        });
    }

    /**
     * Debounces taps: a restart goes through unless the same plan id was restarted less than 10
     * seconds ago. Example: plan 7 restarted at 0 s, again at 4 s is dropped, again at 12 s goes
     * through; plan 8 at 4 s also goes through. The check uses the plan id, while the request uses
     * the user's plan id.
     */
    @Trace
    public void restartPlan(final Plan plan, int startDateShiftInDays,
                            final PlansLoadCallback callback) {
        if (plan != null) {
            final Long currentPlanId = plan.getPlanId();

            // check have user restarted this plan just less than 10 seconds before
            if (previouslyRestartedPlanId != null && lastRestartTime != null) {
                // Whole seconds since the last restart; 9.9 s counts as 9 and is still blocked.
                Duration duration = new Duration(lastRestartTime, DateTime.now());
                long durationSeconds = duration.getStandardSeconds();

                if (!previouslyRestartedPlanId.equals(currentPlanId)
                        || durationSeconds >= 10) {
                    Log.d(TAG, "restarting plan, changing " + previouslyRestartedPlanId + " to " + currentPlanId);
                    previouslyRestartedPlanId = currentPlanId;
                    lastRestartTime = DateTime.now();
                    restartPlan(plan.getUsersPlanId(), startDateShiftInDays, callback);
                } else {
                    Log.d(TAG, "prevented duplicate restart");
                }
            } else {
                // First restart since this singleton was created, so there is nothing to compare
                // against.
                Log.d(TAG, "restarting plan, changing " + previouslyRestartedPlanId +"to "+ currentPlanId);
                previouslyRestartedPlanId = currentPlanId;
                lastRestartTime = DateTime.now();
                restartPlan(plan.getUsersPlanId(), startDateShiftInDays, callback);
            }

        }
    }

    /**
     * Raises isRestarting before the request so other code can see a restart is pending;
     * restartPlanContinue and the methods after it clear it later.
     */
    @Trace
    public void restartPlan(final long planId, int startDateShiftInDays,
                            final PlansLoadCallback callback) {
        setRestarting(true);
        getAppRestService().restartPlan(planId, startDateShiftInDays,
                new LocalizedErrorCallback<ResponseEntity<Plan>>(getContext()) {
                    @Override
                    public void onSuccess(ResponseEntity<Plan> result) {
                        super.onSuccess(result);
                        // A null response ends the flow here with no callback.
                        if (result != null) {
                            restartPlanContinue(result, planId, callback);
                        }
                    }

                    @Override
                    protected void onSinglePointError(String message, int statusCode,
                                                      Throwable t) {
                        super.onSinglePointError(message, statusCode, t);
                        fireError(message, t, isUpdatingList(), callback);
                    }
                });
    }

    public boolean isRestarting() {
        return isRestarting;
    }

    public void setRestarting(boolean isRestarting) {
        this.isRestarting = isRestarting;
    }

    /**
     * The server delete uses the user's plan id. On success the featured copy is restored first,
     * then deletePlanContinue removes the user's copy in the background.
     */
    @Trace
    public void deletePlan(final Plan plan, final PlansLoadCallback callback) {
        if (plan != null) {
            final long planId = plan.getUsersPlanId();
            getAppRestService().deletePlan(planId, new LocalizedErrorCallback<Object>(getContext()) {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);

                    restoreIfFeatured(plan);

                    deletePlanContinue(planId, callback);
                }

                @Override
                protected void onSinglePointError(String message, int statusCode,
                                                  Throwable t) {
                    super.onSinglePointError(message, statusCode, t);
                    fireError(message, t, isUpdatingList(), callback);
                }
            });
        }
    }

    /**
     * A default plan the user had started (non-zero user plan id) is turned back into its featured
     * form: per-user fields are cleared, and the user plan id is set to the plan id, the same form
     * addDownloadedFeaturedPlans writes, before saving to the featured table. The passed object
     * itself is changed. A database error is printed and the delete carries on.
     */
    public void restoreIfFeatured(Plan planToDelete) {
        if (planToDelete.isDefault() && planToDelete.getUsersPlanId() != 0) {
            planToDelete.setUsersPlanId(planToDelete.getPlanId());
            planToDelete.setUserId(0);
            planToDelete.setDownloadDate(null);
            planToDelete.setStartDate(null);
            planToDelete.setCreatorId(0);
            planToDelete.setUpdatedDate(null);
            planToDelete.setStopped(false);

            try {
                PlanDao dao = getFeaturedPlanDao();
                dao.createOrUpdate(planToDelete);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rating uses the plan id, not the user's plan id; a null plan is ignored.
     */
    @Trace
    public void ratePlan(Plan plan, int mark, final PlansLoadCallback callback) {
        if (plan != null) {
            ratePlan(plan.getPlanId(), mark, callback);
        }
    }

    @Trace
    public void ratePlan(final long planId, int mark, final PlansLoadCallback callback) {
        getAppRestService().ratePlan(planId, mark, new LocalizedErrorCallback<Object>(getContext()) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                ratePlanContinue(planId, callback);
            }

            @Override
            protected void onSinglePointError(String message, int statusCode,
                                              Throwable t) {
                super.onSinglePointError(message, statusCode, t);
                fireError(message, t, isUpdatingList(), callback);
            }
        });
    }

    /**
     * Rating changes no local data; the caller is only told that objects changed so it can
     * refresh.
     */
    private void ratePlanContinue(long planId, PlansLoadCallback callback) {
        if (callback != null) {
            callback.onObjectsChanged();
        }
    }

    /**
     * Clearing the saved update date means the next server sync sends no last-update date;
     * removePlans then empties both tables and memory on a background thread.
     */
    public void clearCache() {
        saveUpdateDate(null);
        removePlans();
    }

    public boolean isLoadingDownloadedPlans() {
        return mLoadingDownloadedPlans;
    }

    private void setLoadingDownloadedPlans(boolean isLoading) {
        this.mLoadingDownloadedPlans = isLoading;
    }

    public boolean isLoadingRemotePlans() {
        return mLoadingRemotePlans;
    }

    private void setLoadingRemotePlans(boolean isLoading) {
        this.mLoadingRemotePlans = isLoading;
    }

    /**
     * Lazy DAO for the user-plan table; throws SQLException if the helper cannot create it.
     */
    private PlanDao getPlanDao() throws SQLException {
        if (mPlanDao == null) {
            mPlanDao = getDatabaseHelper().getPlanDao();
        }
        return mPlanDao;
    }

    /**
     * Lazy DAO for the featured-plan table, taken from its own database helper.
     */
    private PlanDao getFeaturedPlanDao() throws SQLException {
        if (mFeaturedPlanDao == null) {
            mFeaturedPlanDao = getFeaturedPlansDatabaseHelper().getPlanDao();
        }
        return mFeaturedPlanDao;
    }

    private DatabaseHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = DatabaseHelper.getHelper(getContext());
        }
        return mDatabaseHelper;
    }

    private FeaturedDatabaseHelper getFeaturedPlansDatabaseHelper() {
        if (mFeaturedDatabaseHelper == null) {
            mFeaturedDatabaseHelper = FeaturedDatabaseHelper.getHelper(getContext());
        }
        return mFeaturedDatabaseHelper;
    }

    /**
     * True while either a local database read or getPlanList's server request is in progress; the
     * value is read when a fire method runs, not when it is posted.
     */
    private boolean isUpdatingList() {
        return isLoadingDownloadedPlans() || isLoadingRemotePlans();
    }

    /**
     * Runs on the UI thread; a null callback is ignored.
     */
    @UiThread
    protected void fireNothingChanged(boolean isUpdatingList, PlansLoadCallback callback) {
        if (callback != null) {
            callback.onNothingChanged(isUpdatingList);
        }
    }

    @UiThread
    protected void fireObjectsChanged(PlansLoadCallback callback) {
        if (callback != null) {
            callback.onObjectsChanged();
        }
    }

    /**
     * Memory lookup only; no database or server access.
     */
    @Trace
    public Plan getRemotePlan(long planId) {
        return getStorage().getRemotePlan(planId);
    }

    /**
     * Three cases. fromCache true and no read running: set the flag and start background reads of
     * user plans and featured plans side by side, and only the user-plan path clears the flag. A
     * read already running: retry after 500 ms with fromCache false, repeating until the flag
     * clears, then report memory. Otherwise: report memory at once. Example: two quick
     * getPlanList(true) calls read the database once; the second caller gets the memory list when
     * the first read ends.
     */
    @Trace
    protected void loadDownloadedPlans(boolean fromCache, final PlansLoadCallback callback) {
        final boolean isLoadingDownloadedPlans = isLoadingDownloadedPlans();
        if (fromCache && !isLoadingDownloadedPlans) {
            setLoadingDownloadedPlans(true);
            GetPlansPlanLoadCallback getPlansCallback = new GetPlansPlanLoadCallback() {
                @Override
                public void onError(String message, Throwable t) {
                    setLoadingDownloadedPlans(false);
                    fireError(message, t, isUpdatingList(), callback);
                }

                @Override
                public void onPlansLoaded(Map<Long, Plan> plans) {
                    setLoadingDownloadedPlans(false);
                    fireUserPlansListChanged(callback);
                }

            };
            loadDownloadedPlans(getPlansCallback);
            // The featured read reports to the caller directly and does not touch the loading
            // flag.
            loadDownloadedFeaturedPlans(callback);
        } else {
            if (isLoadingDownloadedPlans) {
                loadDownloadedPlansDelayed(false, callback);
            } else {
                fireUserPlansListChanged(callback);
            }
        }
    }

    /**
     * Background retry after 500 ms; the fromCache argument is ignored and false is always passed,
     * so a retry never starts a second database read.
     */
    @Background(delay = 500)
    protected void loadDownloadedPlansDelayed(boolean fromCache, final PlansLoadCallback callback) {
        loadDownloadedPlans(false, callback);
    }

    @UiThread
    protected void firePlanLoaded(Plan plan, PlanLoadCallback callback) {
        if (callback != null) {
            callback.onPlanLoaded(plan);
        }
    }

    /**
     * Reads one row by id on a background thread; a missing row reaches the callback as a null
     * plan. The result is not put into memory.
     */
    @Background
    protected void loadPlan(long planId, PlanLoadCallback callback) {
        try {
            PlanDao dao = getPlanDao();
            Plan plan = dao.queryForId(planId);
            firePlanLoaded(plan, callback);
        } catch (SQLException e) {
            Log.e(TAG, "Can't load plan", e);
            fireError(e, e.getMessage(), callback);
        }
    }

    /**
     * One of three fireError overloads, chosen by callback type; this one serves single-plan
     * lookups.
     */
    @UiThread
    protected void fireError(SQLException e, String message, PlanLoadCallback callback) {
        if (callback != null) {
            callback.onError(message, e);
        }
    }

    @UiThread
    protected void fireError(String message, Throwable t, boolean isUpdatingList,
                             PlansLoadCallback callback) {
        if (callback != null) {
            callback.onError(message, t, isUpdatingList);
        }
    }

    /**
     * Loads every saved user plan into memory without writing back, then reports the whole memory
     * map. On a database error the saved update date is cleared, so the next server sync sends no
     * date, and the error goes to the callback.
     */
    @Background
    @Trace
    protected void loadDownloadedPlans(final GetPlansPlanLoadCallback callback) {
        try {
            PlanDao dao = getPlanDao();
            List<Plan> plans = dao.queryForAll();

            addDownloadedPlans(plans, false);
            firePlansLoaded(callback, getStorage().getDownloadedPlans());
        } catch (SQLException e) {
            Log.e(TAG, "Can't load saved plans", e);
            saveUpdateDate(null);
            fireError(callback, e);
        }
    }

    /**
     * Featured rows are sorted by ascending plan id and given a user plan id of 0, so in memory
     * they look unstarted; they then replace the in-memory default list. On a database error only
     * the update date is cleared and the callback is not told.
     */
    @Background
    @Trace
    protected void loadDownloadedFeaturedPlans(final PlansLoadCallback callback) {
        try {
            PlanDao dao = getFeaturedPlanDao();
            List<Plan> plans = dao.queryForAll();
            Collections.sort(plans, new FeaturedPlanComparator());
            for(Plan plan : plans) {
                plan.setUsersPlanId(0);
            }
            getStorage().resetDefaultPlans(plans);

            fireDefaultPlansListChanged(callback);
        } catch (SQLException e) {
            Log.e(TAG, "Can't load saved plans", e);
            saveUpdateDate(null);
        }
    }

    /**
     * Orders plans by ascending plan id, with equal ids comparing as 0; e.g. ids 7, 3, 5 sort to
     * 3, 5, 7.
     */
    class FeaturedPlanComparator implements Comparator<Plan> {
        @Override
        public int compare(Plan lhs, Plan rhs) {
            return lhs.getPlanId() < rhs.getPlanId() ? -1 : (lhs.getPlanId() == rhs.getPlanId() ? 0 : 1);
        }
    }

    /**
     * Unlike the PlansLoadCallback fire methods, this one has no null check.
     */
    @UiThread
    protected void firePlansLoaded(GetPlansPlanLoadCallback callback,
                                   Map<Long, Plan> downloadedPlans) {
        callback.onPlansLoaded(downloadedPlans);
    }

    @UiThread
    protected void fireError(GetPlansPlanLoadCallback callback, Exception e) {
        callback.onError(e.getMessage(), e);
    }

    /**
     * Runs on a background thread and asks the server for plan changes since the stored
     * last-update time; ResultPlansLocalizedErrorCallback applies the reply.
     */
    @Background
    @Trace
    public void updateFromServer(PlansLoadCallback callback) {
        DateTime lastUpdateDate = getCommonPreferencesHelper().getLastPlanUpdate();
        AppRestService service = getAppRestService();
        service.getMyPlansAdvanced(lastUpdateDate,
                new ResultPlansLocalizedErrorCallback(callback));
    }

    /**
     * Sends the same request but hands the raw reply to the caller; nothing is applied locally and
     * the update date is not changed.
     */
    @Background
    @Trace
    public void checkPlanUpdated(RestCallback callback) {
        DateTime lastUpdateDate = getCommonPreferencesHelper().getLastPlanUpdate();
        AppRestService service = getAppRestService();
        service.getMyPlansAdvanced(lastUpdateDate, callback);
    }

    /**
     * Turns a sync reply into local changes and one round of notifications to the wrapped
     * callback, which may be null.
     */
    private class ResultPlansLocalizedErrorCallback
            extends LocalizedErrorCallback<ResponseEntity<SynchronizingPlanWrapper>> {

        private final PlansLoadCallback mCallback;

        ResultPlansLocalizedErrorCallback(PlansLoadCallback callback) {
            super(DBPlansProvider.this.getContext());
            mCallback = callback;
        }

        /**
         * A body is applied through onSynchronizing. No body with 304 Not Modified means nothing
         * changed, reported with isUpdatingList false because this request has ended. A missing
         * response or any other empty reply goes to the base class's onEmptyException.
         */
        @Override
        public void onSuccess(ResponseEntity<SynchronizingPlanWrapper> result) {
            super.onSuccess(result);
            Log.i(TAG, "Entering on onSuccess");
            if (result != null) {
                SynchronizingPlanWrapper content = result.getBody();
                if (content != null) {
                    onSynchronizing(content);
                } else {
                    HttpStatus statusCode = result.getStatusCode();
                    if (statusCode == HttpStatus.NOT_MODIFIED) {
                        fireNothingChanged(false, mCallback);
                    } else {
                        onEmptyException();
                    }
                }
            } else {
                onEmptyException();
            }
        }

        /**
         * The server can answer 426 Upgrade Required with a sync payload in the error body; it is
         * parsed with the app's Gson and applied like a normal reply. Any other failure clears the
         * update date so the next sync sends none, counts the failure and falls through to the
         * base class handling.
         */
        @Override
        public void onFailed(Throwable t) {
            Log.i(TAG, "Entering on failed");
            if (t instanceof HttpClientErrorException
                    && ((HttpStatusCodeException) t).getStatusCode() == HttpStatus.UPGRADE_REQUIRED) {
                SynchronizingPlanWrapper content = null;
                try {
                    HttpStatusCodeException exception = (HttpStatusCodeException) t;
                    String responseMessage = exception.getResponseBodyAsString();
                    Gson gson = CustomGsonHttpMessageConverter.getGson();
                    content = gson.fromJson(responseMessage, SynchronizingPlanWrapper.class);
                } catch (JsonSyntaxException ex) {
                    Log.w(TAG, "onFailed", ex);
                    onFailed(ex);
                } catch (RuntimeException e) {
                    onRuntimeException(e);
                }
                // content stays null when parsing failed, so nothing is applied in that case.
                if (content != null) {
                    onSynchronizing(content);
                }
            } else {
                getCommonPreferencesHelper().setLastPlanUpdate(null);
                planRequestErrorCount++;
                if (planRequestErrorCount >= 5) {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.connection_problem),
                            Toast.LENGTH_SHORT).show();
                }
                super.onFailed(t);
            }
        }

        /**
         * Applies a sync in a fixed order: removed ids, new plans, changed plans, then default
         * plans; only then does it save the server time and notify. A SQLException stops the
         * remaining steps, and the server time is then not saved, so the next request repeats the
         * older date.
         */
        public void onSynchronizing(SynchronizingPlanWrapper content) {
            Log.i(TAG, "Entering onSynchronizing");
            if (content != null) {
                try {
                    boolean isDownloadedPlanListChanged = false;
                    boolean isPlanListChanged = false;
                    Plans changes = new Plans();

                    // Removed plans leave memory and the user-plan table by id.
                    ArrayList<Long> ids = content.getRemovedPlansIds();
                    if (ids != null && !ids.isEmpty()) {
                        isDownloadedPlanListChanged = true;
                        removePlansFromUserPlanMapByIds(ids);
                    }

                    // Each new plan has its events rebuilt before being merged into memory and
                    // written to the database.
                    ResultPlans<Plan> newPlansWrapper = content.getNewPlans();
                    if (newPlansWrapper != null) {
                        Plans newPlans = newPlansWrapper.getItems();

                        if (newPlans != null && !newPlans.isEmpty()) {
                            isDownloadedPlanListChanged = true;
                            for (Plan plan : newPlans) {
                                getEventsProvider().updateEventsForActivePlan(plan, null);
                            }
                            addDownloadedPlans(newPlans, true);
                        }
                    }

                    // Changed plans are also gathered into changes, the list later given to
                    // onUserPlanListChanged; updateDownloadedPlans keeps each plan's calendar-sync
                    // fields.
                    ResultPlans<Plan> changedPlansWrapper = content.getChangedPlans();
                    if (changedPlansWrapper != null) {
                        Plans changedPlans = changedPlansWrapper.getItems();
                        if (changedPlans != null && !changedPlans.isEmpty()) {
                            isDownloadedPlanListChanged = true;
                            changes.addAll(changedPlans);
                            for (Plan plan : changedPlans) {
                                getEventsProvider().updateEventsForActivePlan(plan, null);
                            }
                            updateDownloadedPlans(changedPlans);
                        }
                    }

                    // A non-empty default list replaces the in-memory defaults and is written to
                    // the featured table; this branch expects getItems to be non-null.
                    ResultPlans<Plan> defaultPlansWrapper = content.getDefaultPlans();
                    if (defaultPlansWrapper != null && !defaultPlansWrapper.getItems().isEmpty()) {
                        Plans defaultPlans = defaultPlansWrapper.getItems();
                        isPlanListChanged = true;
                        getStorage().resetDefaultPlans(defaultPlans);
                        addDownloadedFeaturedPlans(defaultPlans, true);
                    }

                    // Whatever time the server sent, including none, becomes the last-update date
                    // for the next request.
                    DateTime serverUTCTime = content.getServerUTCTime();

                    saveUpdateDate(serverUTCTime);
                    // The scheduler service is restarted only when user plans changed and
                    // EventManager reports popups as shown.
                    if (isDownloadedPlanListChanged && EventManager.getInstance().isShowPopups()) {
                        startSchedulerServiceDelayed();
                    }
                    // These callbacks are invoked directly on the current thread, not through the
                    // UI-thread fire methods. When user plans changed, the user-list callback gets
                    // only the changed plans and never the new ones; a default-only change sends
                    // null for both lists. getPlanList's wrapper ignores these lists and re-reads
                    // storage.
                    if (!isDownloadedPlanListChanged && !isPlanListChanged) {
                        if(mCallback != null) {
                            mCallback.onNothingChanged(false);
                        }
                    } else {
                        if(mCallback != null) {
                            if (isDownloadedPlanListChanged) {
                                mCallback.onDefaultListChanged(null, false);
                                mCallback.onUserPlanListChanged(changes, false);
                            } else {
                                mCallback.onDefaultListChanged(null, false);
                                mCallback.onUserPlanListChanged(null, false);
                            }
                        }
                    }
                } catch (SQLException e) {
                    if(mCallback != null)
                        mCallback.onError(e.getMessage(), e, false);
                }
            }
            Log.i(TAG, "Exiting onSynchronizing");
        }

        /**
         * Errors are forwarded with isUpdatingList false, since this request is over.
         */
        @Override
        protected void onSinglePointError(String message, int statusCode, Throwable t) {
            super.onSinglePointError(message, statusCode, t);
            if(mCallback != null)
                mCallback.onError(message, t, false);
        }

    }

    private AppRestService getAppRestService() {
        return mAppRestService;
    }

    /**
     * Merges incoming plans into memory after dropping any that a saved row supersedes (see
     * removeDuplicates), and writes the rest to the database only when writeDatabase is true.
     * Example: the database holds plan 5 with user plan id 20; an incoming plan 5 with user plan
     * id 12 is dropped, one with 25 is kept.
     */
    @Trace
    protected void addDownloadedPlans(List<Plan> plans, boolean writeDatabase) throws SQLException {
        if (plans != null) {
            Log.i(TAG, "Adding to downloaded list " + plans.size() + " write to db " + writeDatabase);

            PlanDao dao = getPlanDao();
            List<Plan> dbPlans = dao.queryForAll();
            plans = removeDuplicates(dbPlans, plans);
            getStorage().addDownloadedPlans(plans);

            for (Plan plan : plans) {
                if(writeDatabase)
                    dao.createOrUpdate(plan);
            }
        } else {
            Log.i(TAG, "setupDownloadedPlans: Tried add null plans list");
        }
    }

    /**
     * Only writes when writeDatabase is true; otherwise it just logs. Each row is saved with its
     * user plan id equal to its plan id, the form loadDownloadedFeaturedPlans and
     * restoreIfFeatured also use, then reset to 0 so the same object, already in the in-memory
     * default list, stays unstarted.
     */
    @Trace
    protected void addDownloadedFeaturedPlans(List<Plan> plans, boolean writeDatabase) throws SQLException {
        if (plans != null) {
            Log.i(TAG, "Adding to downloaded featured list " + plans.size() + " write to db " + writeDatabase);

            PlanDao dao = getFeaturedPlanDao();

            for (Plan plan : plans) {
                if(writeDatabase) {
                    plan.setUsersPlanId(plan.getPlanId());
                    dao.createOrUpdate(plan);
                    plan.setUsersPlanId(0);
                }
            }
        } else {
            Log.i(TAG, "setupDownloadedPlans: Tried add null plans list");
        }
    }

    /**
     * Returns a copy of plans without any plan for which a saved row has the same plan id and a
     * larger user plan id; the inequality test is covered by the greater-than test. The input
     * lists are not changed. Every saved row is compared with every incoming plan.
     */
    public List<Plan> removeDuplicates(List<Plan> dbPlans, List<Plan> plans) {
        List<Plan> result = new ArrayList<Plan>(plans);
        for (Plan dbPlan : dbPlans) {
            for (Plan plan : plans) {
                if (dbPlan.getPlanId() == plan.getPlanId() && dbPlan.getUsersPlanId() != plan.getUsersPlanId()
                        && dbPlan.getUsersPlanId() > plan.getUsersPlanId()) {
                    result.remove(plan);
                }
            }
        }
        return result;
    }

    /**
     * Completion counter shared by the callbacks of one updateDownloadedPlans call; reset at the
     * start of each call.
     */
    private int loaded = 0;
    @Trace
    public void updateDownloadedPlans(final List<Plan> plans) throws SQLException {
        if (plans != null) {
            Log.i(TAG, "Adding to downloaded list " + plans.size());

            final PlanDao dao = getPlanDao();
            loaded = 0;
            for (final Plan downloadedPlan : plans) {
                getDownloadedPlan(downloadedPlan.getUsersPlanId(), new PlanLoadCallback() {
                    @Override
                    public void onPlanLoaded(Plan plan) {
                        if(plan != null) {
                            if( downloadedPlan != null) {
                                loaded++;
                                downloadedPlan.setSyncedToCalendar(plan.isSyncedToCalendar());
                                downloadedPlan.setSyncedCalendarId(plan.getSyncedCalendarId());
                                try {
                                    dao.createOrUpdate(downloadedPlan);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                checkAdd();
                            }
                        } else {
                            // A missing local copy is handled like a lookup error: the incoming
                            // plan is saved unchanged and still counted.
                            onError(null, null);
                        }
                    }

                    @Override
                    public void onError(String message, Throwable t) {
                        loaded++;
                        try {
                            dao.createOrUpdate(downloadedPlan);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        checkAdd();
                    }

                    // Runs after every reply, but only the last reply, when the count reaches the
                    // list size, updates memory.
                    private void checkAdd() {
                        if (loaded == plans.size()) {
                            getStorage().addDownloadedPlans(plans);
                        }
                    }
                });
            }
        } else {
            Log.i(TAG, "setupDownloadedPlans: Tried add null plans list");
        }
    }

    /**
     * Here startPlanContinue is scheduled before super.onSuccess runs; a null response skips local
     * work, and only errors reach the callback at this level.
     */
    @Trace
    protected void startPlan(final long planId, final boolean isDefault, final PlansLoadCallback callback) {
        getAppRestService().startPlan(planId, isDefault,
                new LocalizedErrorCallback<ResponseEntity<Plan>>(getContext()) {
                    @Override
                    public void onSuccess(ResponseEntity<Plan> result) {
                        if (result != null) {
                            startPlanContinue(result, isDefault, planId, callback);
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    protected void onSinglePointError(String message, int statusCode, Throwable t) {
                        super.onSinglePointError(message, statusCode, t);
                        fireError(message, t, isUpdatingList(), callback);
                    }
                });
    }

    /**
     * On a background thread: tracks the start, drops a default plan from the remote list, deletes
     * its featured row by plan id, saves the returned plan to memory and the database, notifies
     * both lists, builds its events and restarts the scheduler. It expects the response body to be
     * non-null.
     */
    @Background
    protected void startPlanContinue(ResponseEntity<Plan> result, boolean isDefault,
                                     long planId, PlansLoadCallback callback) {
        TrackingEvents.sendEvent(getContext(), TrackingEvents.EventType.PLAN_START, planId);
        Plan plan = result.getBody();
        if (isDefault) {
            getStorage().removeRemotePlan(planId);
        }
        try {
            getFeaturedPlanDao().deleteById(plan.getPlanId());
            addLoadedPlanToDownloaded(plan);
            fireUserPlansListChanged(callback);
            fireDefaultPlansListChanged(callback);
            getEventsProvider().getEventsForPlan(plan, true, null);
            startSchedulerServiceDelayed();
        } catch (SQLException e) {
            Log.e(TAG, "Can't save plan", e);
            fireError(e.getMessage(), e, isUpdatingList(), callback);
        }
    }

    /**
     * Runs on the UI thread and always sends the current in-memory list, whatever list triggered
     * the call.
     */
    @UiThread
    protected void fireUserPlansListChanged(PlansLoadCallback callback) {
        if (callback != null) {
            callback.onUserPlanListChanged(getStorage().getDownloadedPlansList(),
                    isUpdatingList());
        }
    }

    /**
     * Sends the current promoted list from memory, the same way as the user-list method above.
     */
    @UiThread
    protected void fireDefaultPlansListChanged(PlansLoadCallback callback) {
        if (callback != null) {
            callback.onDefaultListChanged(getStorage().getPromotedPlanList(),
                    isUpdatingList());
        }
    }

    /**
     * Marks the in-memory copy stopped and saves it; the lookup uses the id given to stopPlan.
     * When memory has no such plan the stop is only logged and the callback is not told.
     */
    @Background
    protected void stopPlanContinue(long planId, PlansLoadCallback callback) {
        TrackingEvents.sendEvent(getContext(), TrackingEvents.EventType.PLAN_STOP, planId);
        Plan plan = getStorage().getDownloadedPlan(planId);
        if (plan != null) {
            plan.setStopped(true);
            try {
                addLoadedPlanToDownloaded(plan);
                getPlanDao().createOrUpdate(plan);
                startSchedulerServiceDelayed();
                fireUserPlansListChanged(callback);
            } catch (SQLException e) {
                Log.e(TAG, "Can't save plan", e);
                fireError(e.getMessage(), e, isUpdatingList(), callback);
            }
        } else {
            Log.e(TAG, "Can't found plan");
        }
    }

    /**
     * Old calendar events for the plan are removed first; the restart then continues the same way
     * whether that removal succeeds or fails.
     */
    @Background
    protected void restartPlanContinue(final ResponseEntity<Plan> result, final long planId,
                                       final PlansLoadCallback callback) {
        TrackingEvents.sendEvent(getContext(), TrackingEvents.EventType.PLAN_RESTART, planId);
        getCalendarProvider().removeEventsForPlanAsync(planId, new CalendarProvider.CalendarCallback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                restartPlanContinueAfterDeleteEvents(result, planId, callback);
            }

            @Override
            public void onFailed(String message, Throwable t) {
                restartPlanContinueAfterDeleteEvents(result, planId, callback);
            }
        });
    }

    /**
     * Replaces the old user plan, by the given id, in memory and the database with the server's
     * copy. When the reply carries events they are saved, cached, scheduled and past ones
     * dismissed; otherwise events are fetched for the plan. isRestarting is cleared only inside
     * those two event paths, and the scheduler is started in both.
     */
    private void restartPlanContinueAfterDeleteEvents(ResponseEntity<Plan> result, final long planId, final PlansLoadCallback callback) {
        getStorage().removeDownloadedPlan(planId);
        try {
            getPlanDao().deleteById(planId);
            Plan plan = result.getBody();
            addLoadedPlanToDownloaded(plan);
            if (plan.getEvents() != null && plan.getEvents().getItems() != null) {
                getEventsProvider().saveEvents(plan.getEvents().getItems());
                getStorage().addPlansEvents(plan.getEvents().getItems());
                getEventsProvider().startSchedulerServiceDelayed();
                getEventsProvider().dismissAllPastEvents(plan.getEvents().getItems());
                fireUserPlansListChanged(callback);
                setRestarting(false);
            } else {
                getEventsProvider().getEventsForPlan(plan, true, new DBEventsProvider.EventsCallback() {
                    @Override
                    public void onLoaded(List<Event> events) {
                        getEventsProvider().dismissAllPastEvents(events);
                        fireUserPlansListChanged(callback);
                        setRestarting(false);
                    }

                    @Override
                    public void onError(String message, Throwable t) {
                        setRestarting(false);
                        fireError(message, t, isUpdatingList(), callback);
                    }
                });
            }
            startSchedulerServiceDelayed();
        } catch (SQLException e) {
            Log.e(TAG, "Can't save plan", e);
            fireError(e.getMessage(), e, isUpdatingList(), callback);
        }
    }

    /**
     * Like restart, continues after the calendar removal whether it succeeds or fails.
     */
    @Background
    protected void deletePlanContinue(final long planId, final PlansLoadCallback callback) {
        TrackingEvents.sendEvent(getContext(), TrackingEvents.EventType.PLAN_DELETE, planId);
        getCalendarProvider().removeEventsForPlanAsync(planId, new CalendarProvider.CalendarCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                deleteEventsFromStorage(planId, callback);
            }

            @Override
            public void onFailed(String message, Throwable t) {
                deleteEventsFromStorage(planId, callback);
            }
        });
    }

    /**
     * Removes the plan from memory, its events and its database row; both lists are reported
     * because a deleted default plan may have been restored to the featured list.
     */
    public void deleteEventsFromStorage(long planId, PlansLoadCallback callback) {
        getStorage().removeDownloadedPlan(planId);
        getEventsProvider().removeEventsForPlan(planId);
        try {
            getPlanDao().deleteById(planId);
            fireUserPlansListChanged(callback);
            fireDefaultPlansListChanged(callback);
        } catch (SQLException e) {
            Log.e(TAG, "Can't save plan", e);
            fireError(e.getMessage(), e, isUpdatingList(), callback);
        }
    }

    /**
     * Sets the sync flag in the database first, then mirrors it onto the plan object from
     * getDownloadedPlan; a failed lookup is ignored.
     */
    @Background
    @Trace
    public void markPlanAsSynced(final long userPlanId, final long calId) {
        try {
            PlanDao dao = getPlanDao();
            dao.markPlanAsSyncedToCalendar(userPlanId, calId);
        } catch (SQLException e) {
            Log.e(TAG, "can't update event in db", e);
        }
        getDownloadedPlan(userPlanId, new PlanLoadCallback() {
            @Override
            public void onPlanLoaded(Plan plan) {
                if (plan != null) {
                    plan.setSyncedToCalendar(true);
                    plan.setSyncedCalendarId(calId);
                }
            }

            @Override
            public void onError(String message, Throwable t) {

            }
        });
    }

    /**
     * Memory is updated before the database write, so memory keeps the plan even when the write
     * throws.
     */
    public void addLoadedPlanToDownloaded(Plan plan) throws SQLException {
        getStorage().addPlanToDownloaded(plan);
        PlanDao dao = getPlanDao();
        dao.createOrUpdate(plan);
    }

    private CommonPreferencesHelper getCommonPreferencesHelper() {
        return mCommonPreferencesHelper;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Looks the plan up by key, then applies and saves the changes in the background. The callback
     * is called only on errors; success is not reported.
     */
    protected void updatePlan(final Plan plan, final Plan changes, final PlanLoadCallback callback) {
        final long planId = plan.getPlanKey();
        getDownloadedPlan(planId, new PlanLoadCallback() {
            @Override
            public void onPlanLoaded(Plan planToUpdate) {
                updatePlanContinue(planToUpdate, changes, callback);
            }

            @Override
            public void onError(String message, Throwable t) {
                if (callback != null) {
                    callback.onError(message, t);
                }
            }
        });
    }

    /**
     * updateFrom copies the changes onto the stored plan, which is then saved to memory and the
     * database.
     */
    @Background
    protected void updatePlanContinue(Plan planToUpdate, Plan changes, PlanLoadCallback callback) {
        planToUpdate.updateFrom(changes);
        try {
            addLoadedPlanToDownloaded(planToUpdate);
        } catch (SQLException e) {
            Log.e(TAG, "Can't save plan", e);
            fireError(e, "Cant update plan", callback);
        }
    }

    /**
     * The "clearing" serial queue runs clears one after another. If clearing the user table
     * throws, the featured table and memory are left as they were.
     */
    @Background(serial = "clearing")
    protected void removePlans() {
        try {
            PlanDao dao = getPlanDao();
            TableUtils.clearTable(dao.getConnectionSource(), dao.getDataClass());
            dao = getFeaturedPlanDao();
            TableUtils.clearTable(dao.getConnectionSource(), dao.getDataClass());
            clearMemoryCache();
        } catch (SQLException e) {
            Log.e(TAG, "Can't remove plan", e);
        }
    }


    @Trace
    public void clearMemoryCache() {
        getStorage().clearMemoryCache();
    }

    /**
     * Delay comes from Constants.START_SERVICE_DELAY; the service is started from a background
     * thread.
     */
    @Background(delay = Constants.START_SERVICE_DELAY)
    protected void startSchedulerServiceDelayed() {
        SchedulerService_.intent(getContext()).start();
    }

    /**
     * Memory first, then a database delete whose row count is logged.
     */
    protected void removeListFromUserPlanMap(List<Plan> list) throws SQLException {
        getStorage().removeListFromDownloadedPlans(list);
        PlanDao dao = getPlanDao();
        int result = dao.delete(list);
        Log.i(TAG, "deleted " + result + " rows");
    }

    /**
     * Removes each id from memory, then deletes all ids from the database in one call.
     */
    protected void removePlansFromUserPlanMapByIds(ArrayList<Long> ids) throws SQLException {
        for (Long id : ids) {
            getStorage().removeDownloadedPlan(id);
        }
        PlanDao dao = getPlanDao();
        int result = dao.deleteIds(ids);
        Log.i(TAG, "deleted " + result + " rows");
    }

    public void removePlanById(Long id) throws SQLException {
        getStorage().removeDownloadedPlan(id);
        PlanDao dao = getPlanDao();
        int result = dao.deleteById(id);
        Log.i(TAG, "deleted " + result + " rows");
    }

    /**
     * Fetches the events provider through its generated singleton accessor on each call.
     */
    protected DBEventsProvider getEventsProvider() {
        return DBEventsProvider_.getInstance_(getContext());
    }

    /**
     * A null date is stored as well; clearCache and the error paths use that so the next sync
     * sends no date.
     */
    @Trace
    protected void saveUpdateDate(DateTime updateDate) {
        getCommonPreferencesHelper().setLastPlanUpdate(updateDate);
    }


    /**
     * Reply for one plan; onPlanLoaded can receive null when no saved row exists.
     */
    public interface PlanLoadCallback {
        public void onPlanLoaded(Plan plan);

        public void onError(String message, Throwable throwable);
    }

    /**
     * Reply for a full load; the map comes from memory.
     */
    public interface GetPlansPlanLoadCallback {
        public void onPlansLoaded(Map<Long, Plan> plans);

        public void onError(String message, Throwable throwable);
    }

    /**
     * isUpdatingList tells the listener that more results may follow from a local read or server
     * request still in progress.
     */
    public interface PlansLoadCallback {
        public void onUserPlanListChanged(List<Plan> result, boolean isUpdatingList);

        public void onDefaultListChanged(List<Plan> result, boolean isUpdatingList);

        public void onObjectsChanged();

        public void onNothingChanged(boolean isUpdatingList);

        public void onError(String message, Throwable throwable, boolean isUpdatingList);
    }

    /**
     * Plain accessors for the injected beans.
     */
    public CalendarProvider getCalendarProvider() {
        return mCalendarProvider;
    }

    public SocialProvider getSocialProvider() {
        return mSocialProvider;
    }

    public MemoryStorage getStorage() {
        return mStorage;
    }
}
