/*
 * Gives the app one shared instance of the REST service and decides which thread each part of a
 * call runs on. getInstance_ builds the instance once from the application context, and init_
 * wires in the RestClient_ and two interceptor singletons. Each public request method queues a
 * BackgroundExecutor task that calls the superclass version of the same method, so the caller
 * returns at once. Anything the superclass hands to fireResult or fireError is posted to a
 * main-looper Handler, so that delivery reaches the main thread. The static instance_ and the
 * Handler are shared by every call.
 */
package com.syvatro.ezdo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvatro.ezdo.model.Comment;
import com.syvatro.ezdo.model.EventCommentsInfoList;
import com.syvatro.ezdo.model.FriendState;
import com.syvatro.ezdo.model.LoginData;
import com.syvatro.ezdo.model.LoginOAuthData;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.model.RegisterData;
import com.syvatro.ezdo.model.RestartCheckPlan;
import com.syvatro.ezdo.model.ResultComments;
import com.syvatro.ezdo.model.ResultEvents;
import com.syvatro.ezdo.model.ResultSocialFeedEvent;
import com.syvatro.ezdo.model.ResultSocialFeedPlan;
import com.syvatro.ezdo.model.ResultUserFriendRequests;
import com.syvatro.ezdo.model.SynchronizingPlanWrapper;
import com.syvatro.ezdo.model.UpdateEventWrapper;
import com.syvatro.ezdo.model.UserData;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;
import org.springframework.http.ResponseEntity;

/**
 * REST service whose calls run on BackgroundExecutor and whose results are posted to the main
 * looper. Each override only changes the thread and delegates to the superclass.
 */
public final class AppRestService_
    extends AppRestService
{

    /**
     * Application context stored by the private constructor; only init_ reads it, to build the
     * client and look up the interceptors.
     */
    private Context context_;
    /**
     * The single shared instance; it stays null until the first getInstance_ call and is never
     * cleared anywhere here.
     */
    private static AppRestService_ instance_;
    /**
     * Bound to the main looper when the instance is built, so runnables posted here run on the
     * main thread whichever thread posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private AppRestService_(Context context) {
        context_ = context;
    }

    /**
     * Lazy singleton built on the application context, so it does not hold on to an Activity.
     */
    public static AppRestService_ getInstance_(Context context) {
        // Only the first call builds anything; later calls return the same object and ignore their
        // context argument, so passing another Activity changes nothing.
        if (instance_ == null) {
            // Removes the currently installed notifier while the instance is built and keeps the
            // old one so it can be put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppRestService_(context.getApplicationContext());
            // init_ fills fields that the superclass declares; every request goes through client,
            // so this must complete before the instance is of any use.
            instance_.init_();
            // Puts back the notifier saved above, so the caller sees the same notifier before and
            // after this call.
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Wiring done once per instance: a new RestClient_ built on context_, plus the auth and
     * time/locale interceptors taken from their own getInstance_ singletons.
     */
    private void init_() {
        client = new RestClient_(context_);
        mAuthInterceptor = TokenAuthInterceptor_.getInstance_(context_);
        mTimeAndLocaleInterceptor = TimeAndLocaleInterceptor_.getInstance_(context_);
        // Runs last, so the client and both interceptors are already assigned when it executes.
        initInterceptors();
    }

    /**
     * Does not deliver on the calling thread: it wraps the superclass delivery in a Runnable
     * posted to handler_, so it runs later on the main thread, even when called from a
     * BackgroundExecutor task. callback and result are final so the Runnable can capture them.
     */
    @Override
    protected void fireResult(final RestCallback callback, final Object result) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // The qualified AppRestService_.super is needed because a plain super inside the
                // anonymous Runnable would refer to the Runnable's own superclass, not to
                // AppRestService.
                AppRestService_.super.fireResult(callback, result);
            }
        });
    }

    /**
     * Errors take the same path as results; both go through one Handler queue, so a result and an
     * error posted from one thread run in the order they were posted.
     */
    @Override
    protected void fireError(final RestCallback callback, final Throwable error) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                AppRestService_.super.fireError(callback, error);
            }
        });
    }

    /**
     * Returns before any network work; the superclass login runs inside a background task. The
     * parameters are final so the anonymous task can capture them.
     */
    @Override
    public void login(final LoginData loginData, final RestCallback<UserData> callback) {
        // The task is created with a delay of 0, so it is handed to the executor at once rather
        // than scheduled for later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.login(loginData, callback);
                } catch (Throwable e) {
                    // Any Throwable from the superclass call, Errors included, is passed with the
                    // worker thread to the process-wide default uncaught exception handler rather
                    // than propagating out of execute.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The key is passed on unchanged; the RestClient_.autoLogin shown sends a single String as the
     * refferer query value.
     */
    @Override
    public void autoLogin(final String reffererKey, final RestCallback<UserData> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.autoLogin(reffererKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background pattern as login; the OAuth data object is handed to the superclass as is.
     */
    @Override
    public void loginOAuth(final LoginOAuthData loginOAuthData, final RestCallback<UserData> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.loginOAuth(loginOAuthData, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the registration data becomes the POST body in RestClient_.register.
     */
    @Override
    public void register(final RegisterData registrationData, final RestCallback<UserData> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.register(registrationData, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the callback is typed Object, so it carries no parsed body.
     */
    @Override
    public void sendForgottenPassword(final String email, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.sendForgottenPassword(email, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes a DateTime, while the client's plan-sync methods getPlansWithEvents and getMyPlans
     * take the date as a String.
     */
    @Override
    public void getMyPlansAdvanced(final DateTime lastUpdateDate, final RestCallback<ResponseEntity<SynchronizingPlanWrapper>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getMyPlansAdvanced(lastUpdateDate, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The shown RestClient_.moveEvent takes the new date as a String, not a DateTime, so that
     * conversion does not happen in this class.
     */
    @Override
    public void moveEvent(final long eventId, final long userPlanId, final DateTime newStartDate, final RestCallback<ResponseEntity<Object>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.moveEvent(eventId, userPlanId, newStartDate, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The callback type RestartCheckPlan matches RestClient_.getPlan, which reads /api/plan/get,
     * unlike downloadPlan below, which yields a Plan.
     */
    @Override
    public void getPlan(final long planKey, final RestCallback<RestartCheckPlan> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getPlan(planKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the matching client method downloadPlan takes the key as planId and GETs
     * /api/plan/download.
     */
    @Override
    public void downloadPlan(final long planKey, final RestCallback<Plan> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.downloadPlan(planKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * rate is an int forwarded untouched; no range check happens in this class.
     */
    @Override
    public void ratePlan(final long planId, final int rate, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.ratePlan(planId, rate, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the matching client call reads the event's canComment path and returns a
     * Comment.
     */
    @Override
    public void getUserComment(final long eventKey, final RestCallback<Comment> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getUserComment(eventKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; yields the full comment list of one event as ResultComments.
     */
    @Override
    public void getEventComments(final long eventKey, final RestCallback<ResultComments> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getEventComments(eventKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Named getEventsCommentsCount here, but the client method is getEventsCommentCount; the
     * callback receives the per-event counts for one plan.
     */
    @Override
    public void getEventsCommentsCount(final long planId, final RestCallback<EventCommentsInfoList> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getEventsCommentsCount(planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Named addCommentToEvent here; the client method is addEventComment, which POSTs the comment
     * as the body.
     */
    @Override
    public void addCommentToEvent(final Comment comment, final RestCallback<Comment> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.addCommentToEvent(comment, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Incoming requests for a plan; the outgoing variant below uses the same client path with an
     * extra fixed status filter.
     */
    @Override
    public void getFriendRequests(final long planId, final RestCallback<ResultUserFriendRequests> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getFriendRequests(planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern as getFriendRequests; it differs only in the client method the superclass uses.
     */
    @Override
    public void getOutgoingFriendRequest(final long planId, final RestCallback<ResultUserFriendRequests> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getOutgoingFriendRequest(planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; plan-level social feed, with the event-level feed below.
     */
    @Override
    public void getPlanSocialUpdates(final long planId, final RestCallback<ResultSocialFeedPlan> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getPlanSocialUpdates(planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Both ids are forwarded in this order; the client method also takes planId before eventId.
     */
    @Override
    public void getEventSocialUpdates(final long planId, final long eventId, final RestCallback<ResultSocialFeedEvent> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getEventSocialUpdates(planId, eventId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The order here is friendId, planId and a FriendState, while the client's setFriendsState
     * takes planId, friendId and an int, so keep the two orders apart when editing either.
     */
    @Override
    public void setFriendsState(final long friendId, final long planId, final FriendState state, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.setFriendsState(friendId, planId, state, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes no callback, so the caller gets no result or error through this method; a thrown
     * failure only reaches the default uncaught handler.
     */
    @Override
    public void markFriendAsDone(final long friendId, final long planId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.markFriendAsDone(friendId, planId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The client's sendFriendRequest takes planId first, the reverse of this method's order.
     */
    @Override
    public void sendFriendRequest(final long friendId, final long planId, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.sendFriendRequest(friendId, planId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Events of a plan by its key; the user-plan variant follows.
     */
    @Override
    public void getEventsForPlan(final long planKey, final RestCallback<ResultEvents> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getEventsForPlan(planKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Named getEventsForUserPlan here; the client method is getUserEventsForPlan, reading
     * /api/user/MyEventsForPlan.
     */
    @Override
    public void getEventsForUserPlan(final long userPlanId, final RestCallback<ResultEvents> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.getEventsForUserPlan(userPlanId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the client's activatePlan is the only PUT call in RestClient_.
     */
    @Override
    public void activatePlan(final long planKey, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.activatePlan(planKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * startSync is forwarded as given; the client's startPlan names its boolean isDefault and
     * sends it as a query value.
     */
    @Override
    public void startPlan(final long planKey, final boolean startSync, final RestCallback<ResponseEntity<Plan>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.startPlan(planKey, startSync, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the client's markAsFinished discards the response, so the callback is typed
     * Object.
     */
    @Override
    public void markAsFinished(final long planKey, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.markAsFinished(planKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the client sends a POST to /api/plan/Stop.
     */
    @Override
    public void stopPlan(final long planKey, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.stopPlan(planKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes a whole Plan, while the client's markSmsPlan takes only a long id.
     */
    @Override
    public void markSmsPlan(final Plan plan, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.markSmsPlan(plan, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern; the client call is the only DELETE request in RestClient_.
     */
    @Override
    public void deletePlan(final long planKey, final RestCallback<Object> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.deletePlan(planKey, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * daysShift is forwarded as an int; the client sends it as the days query value.
     */
    @Override
    public void restartPlan(final long planKey, final int daysShift, final RestCallback<ResponseEntity<Plan>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.restartPlan(planKey, daysShift, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Returns the full ResponseEntity to the callback, so status and headers are available, not
     * just the UpdateEventWrapper body.
     */
    @Override
    public void finishEvent(final long eventId, final long userPlanId, final RestCallback<ResponseEntity<UpdateEventWrapper>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.finishEvent(eventId, userPlanId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Mirror of finishEvent with the same argument order and callback type.
     */
    @Override
    public void unfinishEvent(final long eventId, final long userPlanId, final RestCallback<ResponseEntity<UpdateEventWrapper>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.unfinishEvent(eventId, userPlanId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * userEventId is an id of the user's own event copy, as the parameter name says, and is
     * distinct from the eventId used by finishEvent.
     */
    @Override
    public void dismissEvent(final long userEventId, final RestCallback<ResponseEntity<Object>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.dismissEvent(userEventId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Mirror of dismissEvent.
     */
    @Override
    public void undismissEvent(final long userEventId, final RestCallback<ResponseEntity<Object>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.undismissEvent(userEventId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes a registration id and a user id, while the client's sendRegistrationId takes one
     * GCMRegistrationData object as the POST body.
     */
    @Override
    public void sendGCMRegistrationId(final String registrationId, final long userId, final RestCallback<ResponseEntity<Object>> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    AppRestService_.super.sendGCMRegistrationId(registrationId, userId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
