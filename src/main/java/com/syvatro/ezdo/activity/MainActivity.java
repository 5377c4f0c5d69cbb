/*
 * Routes the user at launch. A plan id can come from install extras, from a deep-link path
 * plan/details/<id> with optional eventId and userId query parameters, or from a Data extra. The
 * activity finds that plan among the downloaded ones or downloads it, optionally looks up the
 * event, then opens event details, plan details or the plan list and finishes. mPlanLoading marks
 * a pending async load so that onCreate and onLoginResult hold back their immediate navigation.
 * Without credentials it starts login for a result and parses the intent again after a successful
 * login.
 */
package com.syvatro.ezdo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.AuthStore;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.util.CloudRegistration;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.TrackingEvents;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

@EActivity
public class MainActivity
        extends BaseActivity
{

    /**
     * A preference that reads true when it has never been stored, which marks the first launch.
     */
    public static final String FIRSTRUN = "firstrun";

    // url path is like /plan/details/5979
    public static final String PLAN = "plan";
    public static final String DETAILS = "details";

    public static final String USER_ID = "userId";
    public static final String EVENT_ID = "eventId";

    /**
     * The request code that links AuthActivity's startForResult call to onLoginResult.
     */
    private static final int LOGIN_RESULT_CODE = 123;

    @Bean
    protected AuthStore mAuthStore;

    @Bean
    protected DBPlansProvider mPlansProvider;

    @Bean
    protected DBEventsProvider mEventsProvider;

    @Bean
    protected AppRestService mAppRestService;

    /**
     * Set by showEventPage before its async load. While it is true, the caller leaves navigation
     * to the load's callbacks.
     */
    private boolean mPlanLoading = false;

    /**
     * mPlan and mEvent are filled by the loaders, and openNextPage picks the destination from
     * them.
     */
    private Plan mPlan;

    private Event mEvent;

    private long mFriendId;

    private CloudRegistration mCloudRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Install extras may already start a plan load. tryParseData then resets mPlan and may
        // start a second one.
        openPlanPageAfterInstall();
        Log.d("_test", "test");
        tryParseData();
        // A first-run splash is also only considered when no load is pending.
        if (!mPlanLoading){
            openNextPage();
            openSplashIfFirst();
        }
        TrackingEvents.sendAppsFlyerOpenEvent(getApplicationContext());
        getCloudRegistration().register();
    }

    private void openPlanPageAfterInstall()
    {
        // A value of -1 means the install extra is absent.
        long planId = getIntent().getLongExtra("IR_PLAN_ID", -1);
        long fId = getIntent().getLongExtra("IR_FRIEND_ID", -1);
        if (planId != -1){
            if(fId != -1) mFriendId = fId;
            showPlanPage(planId);
        }
    }

    @Override
    protected void onDestroy() {
        TrackingEvents.flushMixpanelAPI(this);
        super.onDestroy();
    }

    private void tryParseData(){
        mPlan = null;
        Intent i = getIntent();
        // Without credentials nothing is parsed. openNextPage then sends the user to login.
        if (getAuthStore().hasCredentials() && i != null){
            Uri intentUri = i.getData();
            Log.d(TAG, "Intent data URI" + intentUri);
            if(intentUri != null){
                List<String> paths = intentUri.getPathSegments();
                // For example, /plan/details/5979?eventId=12 splits into the segments plan,
                // details and 5979 and leads to showEventPage(5979, 12). Paths with fewer than
                // three segments are ignored.
                if(paths != null && paths.size() >= 3){
                    String plan = paths.get(0);
                    String details = paths.get(1);
                    String pId = paths.get(2);
                    long planId = -1;
                    try {
                        // A failed parse leaves -1, which fails the planId > 0 check below.
                        planId = Long.parseLong(pId);
                    } catch (NumberFormatException e) {
                        Log.i(TAG, "Cant parse plan id", e);
                    }
                    long eventId = -1;
                    String eId = intentUri.getQueryParameter(EVENT_ID);
                    if(!TextUtils.isEmpty(eId)){
                        try {
                            eventId = Long.parseLong(eId);
                        } catch (NumberFormatException e) {
                            Log.i(TAG, "Cant parse event id", e);
                        }
                    }
                    long friendId = -1;
                    String userId = intentUri.getQueryParameter(USER_ID);
                    // Falls back to the lowercase query key userid.
                    if(userId == null){
                        userId = intentUri.getQueryParameter("userid");
                    }
                    if(!TextUtils.isEmpty(userId)){
                        try {
                            friendId = Long.parseLong(userId);
                        } catch (NumberFormatException e) {
                            Log.i(TAG, "Cant parse friend Id", e);
                        }
                    }
                    // Set even when it is -1, which overwrites any friend id taken from the
                    // install extras.
                    setFriendId(friendId);
                    // The first two segments are compared ignoring case, and the plan id must be
                    // positive.
                    if(PLAN.equalsIgnoreCase(plan) && DETAILS.equalsIgnoreCase(details) && planId > 0){
                        Log.d(TAG, "Plan id " + planId);
                        if(eventId > 0){
                            showEventPage(planId, eventId);
                        } else {
                            showPlanPage(planId);
                        }
                    }
                }
            } else {
                Bundle extras = i.getExtras();
                if(extras != null){
                    long planId = extras.getLong("Data", -1);
                    // Defaults to 0 when absent, so no friend id is set in that case.
                    long friendId = extras.getLong("FriendId");
                    if(friendId > 0) setFriendId(friendId);
                    if(planId > 0){
                        showPlanPage(planId);
                    }
                }
            }
        }
    }

    private void showEventPage(final long planId, final long eventId){
        // Set before the async call so that callers skip their immediate openNextPage.
        mPlanLoading = true;
        getPlansProvider().getDownloadedPlans(new DBPlansProvider.GetPlansPlanLoadCallback() {
            @Override
            public void onPlansLoaded(Map<Long, Plan> plans) {
                Log.d(TAG, "Plan list loaded");
                for (Plan p : plans.values()) {
                    // The first matching plan wins. loadEvent then navigates from its own
                    // callbacks when an event id is given.
                    if(p.getPlanId() == planId){
                        mPlan = p;
                        loadEvent(p, eventId);
                        break;
                    }
                }
                // No downloaded plan matched, so the plan is fetched and the plan list reloaded to
                // pick it up.
                if(mPlan == null){
                    // download plan
                    Log.d(TAG, "Download plan");
                    getPlansProvider().downloadPlan(planId, new LocalizedErrorCallback<Plan>(MainActivity.this) {

                        @Override
                        public void onSuccess(Plan plan) {
                            super.onSuccess(plan);
                            Log.d(TAG, "getDownloadedPlan");
                            getPlansProvider().getPlanList(true, new DBPlansProvider.PlansLoadCallback() {

                                @Override
                                public void onObjectsChanged() {

                                }

                                @Override
                                public void onUserPlanListChanged(List<Plan> result, final boolean stillLoading) {
                                    Log.d(TAG, "Plan list loaded");
                                    // Waits until the list has finished loading before picking the
                                    // plan and navigating, once: a finished list can come twice.
                                    if(!stillLoading && mPlan == null){
                                        for (Plan p : result) {
                                            if(p.getPlanId() == planId){
                                                mPlan = p;
                                                loadEvent(p, eventId);
                                                break;
                                            }
                                        }
                                        // For a plan-only request navigation happens here. With an
                                        // event id it is left to loadEvent's callbacks.
                                        if(eventId <= 0) openNextPage();
                                    }
                                }

                                @Override
                                public void onNothingChanged(boolean updating) {

                                }

                                @Override
                                public void onDefaultListChanged(List<Plan> result, boolean updating) {

                                }

                                @Override
                                public void onError(String error, Throwable cause, boolean updating) {
                                    // A failed refresh still navigates, as a failed download does.
                                    if(!updating && mPlan == null){
                                        showToast(error);
                                        openNextPage();
                                    }
                                }
                            });
                        }

                        @Override
                        protected void onSinglePointError(String message, int code, Throwable cause) {
                            super.onSinglePointError(message, code, cause);
                            showToast(message);
                            // A failed download still moves on, to the plan list because mPlan is
                            // null.
                            openNextPage();
                        }
                    });
                } else {
                    // The plan was found locally. Without an event id there is nothing further to
                    // load, so navigate now.
                    if(eventId <= 0) openNextPage();
                }
            }

            @Override
            public void onError(String error, Throwable cause) {
                Log.w(TAG, "onCreate->getDownloadedPlans " + error, cause);
                showToast(error);
                openNextPage();
            }
        });
    }

    private void loadEvent(Plan plan, final long eventId){
        // Does nothing when there is no event id or no plan. Callers navigate on their own in that
        // case.
        if(eventId > 0 && plan != null){
            getEventsProvider().getEventsForPlan(plan, new DBEventsProvider.EventsCallback() {
                @Override
                public void onLoaded(List<Event> result) {
                    if(result != null){
                        for (Event ev : result) {
                            // If no event matches, mEvent stays null and openNextPage opens plan
                            // details instead.
                            if(ev.getEventId() == eventId){
                                mEvent = ev;
                                break;
                            }
                        }
                    }
                    openNextPage();
                }

                @Override
                public void onError(String error, Throwable cause) {
                    Log.w(TAG, "showEventPage->getEventsForPlan " + error, cause);
                    showToast(error);
                    openNextPage();
                }
            });
        }
    }

    private void showPlanPage(long planId){
        showEventPage(planId, -1);
    }

    private void openNextPage(){
        // With no plan it opens the plan list, with a plan but no event it opens plan details, and
        // with an event it opens event details. Each of these finishes this activity. Without
        // credentials, login is started and this activity stays open to receive the result.
        if (getAuthStore().hasCredentials()){
            if(mPlan == null){
                MyPlansActivity_.intent(this).start();
                finish();
            } else {
                if(mEvent == null){
                    PlanDetailsActivity_.intent(this).plan(mPlan).friendId(getFriendId()).start();
                } else {
                    EventDetailsActivity_.intent(this).event(mEvent).friendId(getFriendId()).start();
                }
                animateActivityFromRight();
                finish();
            }
        } else {
            AuthActivity_.intent(this).startForResult(LOGIN_RESULT_CODE);
        }
    }

    private void openSplashIfFirst(){
        SharedPreferences sp = getSharedPreferences("com.syvatro.ezdo", MODE_PRIVATE);
        boolean firstrun = sp.getBoolean(FIRSTRUN, true);
        if (firstrun){
            // The flag is cleared before the splash starts, so the splash appears only once.
            // commit writes synchronously.
            sp.edit().putBoolean(FIRSTRUN, false).commit();
            SplashActivity_.IntentBuilder_ intent = SplashActivity_.intent(this);
            // get() exposes the builder's underlying Intent so an extra without a builder setter
            // can be added.
            intent.get().putExtra("persistent", true);
            intent.start();
        }
    }

    @OnActivityResult(LOGIN_RESULT_CODE)
    void onLoginResult(int resultCode){
        if(resultCode == RESULT_OK){
            // Reset so that only a load started by this new parse holds back navigation.
            mPlanLoading = false;
            tryParseData();
            if(!mPlanLoading){
                openNextPage();
            }
        } else {
            // A cancelled or failed login closes the activity.
            finish();
        }
    }

    public long getFriendId()
    {
        return mFriendId;
    }

    public void setFriendId(long friendId)
    {
        mFriendId = friendId;
    }

    public AuthStore getAuthStore(){
        return mAuthStore;
    }

    public DBPlansProvider getPlansProvider(){
        return mPlansProvider;
    }

    public DBEventsProvider getEventsProvider(){
        return mEventsProvider;
    }

    public AppRestService getAppRestService(){
        return mAppRestService;
    }

    public CloudRegistration getCloudRegistration(){
        // Created on first use and reused afterwards, so each registration call goes through the
        // same instance.
        if(mCloudRegistration == null){
            mCloudRegistration = new CloudRegistration(this, getAuthStore(), getAppRestService());
        }
        return mCloudRegistration;
    }
}
