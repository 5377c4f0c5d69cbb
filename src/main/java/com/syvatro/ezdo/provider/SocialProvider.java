/*
 * Wraps the REST service's social calls (incoming and outgoing friend requests, plan and event
 * social feeds, friend-state changes and sending friend requests) behind one shared instance, and
 * opens the add-friend screen for pending requests. Each asynchronous method gives the service a
 * LocalizedErrorCallback. That callback calls its super method first on both success and error,
 * then forwards to the caller's own small callback interface if one was given. Failures reach the
 * caller through onFail as a message plus a throwable. The context and service fields are filled
 * in when SocialProvider_ builds the instance.
 */
package com.syvatro.ezdo.provider;

import android.app.Activity;
import android.content.Context;

import com.syvatro.ezdo.activity.AddFriendActivity_;
import com.syvatro.ezdo.model.FriendState;
import com.syvatro.ezdo.model.ResultSocialFeedEvent;
import com.syvatro.ezdo.model.ResultSocialFeedPlan;
import com.syvatro.ezdo.model.ResultUserFriendRequests;
import com.syvatro.ezdo.model.UserFriendRequests;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.util.Log;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.Trace;

@EBean(scope = EBean.Scope.Singleton)
public class SocialProvider {

    /**
     * Request code passed to startForResult in processUserFriends; whoever receives the activity
     * result must compare against this same value.
     */
    public static final int REQUEST_CODE_FRIEND_REQUEST = 1234;
    /**
     * Because the bean is a singleton, SocialProvider_ fills this with the application context
     * rather than an activity.
     */
    @RootContext
    protected Context mContext;

    @Bean
    protected AppRestService mAppRestService;

    /**
     * Fetches incoming friend requests for a plan and passes the result's items to the callback.
     * Success is forwarded only when both the callback and the result are non-null, so a null body
     * produces no callback at all. Errors are forwarded whenever a callback is given.
     */
    public void getFriendRequests(long planId, final UserFriendRequestsCallback callback) {
        getAppRestService().getFriendRequests(planId, new LocalizedErrorCallback<ResultUserFriendRequests>(getContext()) {
            @Override
            public void onSuccess(ResultUserFriendRequests result) {
                super.onSuccess(result);
                if (callback != null && result != null) {
                    callback.onSuccess(result.getItems());
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                if (callback != null) {
                    callback.onFail(message, e);
                }
            }
        });
    }

    /**
     * Same flow as getFriendRequests but against the outgoing-request endpoint; both share the
     * result type and callback interface, so one callback implementation can serve both.
     */
    public void getOutgoingFriendRequest(long planId, final UserFriendRequestsCallback callback) {
        getAppRestService().getOutgoingFriendRequest(planId, new LocalizedErrorCallback<ResultUserFriendRequests>(getContext()) {
            @Override
            public void onSuccess(ResultUserFriendRequests result) {
                super.onSuccess(result);
                if (callback != null && result != null) {
                    callback.onSuccess(result.getItems());
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                if (callback != null) {
                    callback.onFail(message, e);
                }
            }
        });
    }

    /**
     * Loads the social feed for a plan; unlike the friend-request methods, the result is passed on
     * without a null check.
     */
    public void getPlanSocialUpdates(long planId, final SocialPlanUpdateCallback callback) {
        getAppRestService().getPlanSocialUpdates(planId, new LocalizedErrorCallback<ResultSocialFeedPlan>(getContext()) {
            @Override
            public void onSuccess(ResultSocialFeedPlan result) {
                super.onSuccess(result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                if (callback != null) {
                    callback.onFail(message, e);
                }
            }
        });
    }

    /**
     * Loads the social feed for a single event, identified by both the user plan id and the user
     * event id; the result is handed over as is, like getPlanSocialUpdates.
     */
    public void getEventSocialUpdates(long userPlanId, long userEventId, final SocialEventUpdateCallback callback) {
        getAppRestService().getEventSocialUpdates(userPlanId, userEventId, new LocalizedErrorCallback<ResultSocialFeedEvent>(getContext()) {
            @Override
            public void onSuccess(ResultSocialFeedEvent result) {
                super.onSuccess(result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                if (callback != null) {
                    callback.onFail(message, e);
                }
            }
        });
    }

    /**
     * Sends a new FriendState for a friend within a plan; the response body is ignored and the
     * callback gets a bare onSuccess after the debug log.
     */
    @Trace
    public void setFriendState(long friendId, long planId, FriendState state, final UserStateUpdateCallback callback) {

        getAppRestService().setFriendsState(friendId, planId, state, new LocalizedErrorCallback<Object>(getContext()) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                Log.d(TAG, "setFriendsState");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                if (callback != null) {
                    callback.onFail(message, e);
                }
            }
        });
    }

    /**
     * No callback is passed, so the caller learns nothing about whether this request succeeded or
     * failed.
     */
    @Trace
    public void markFriendAsDone(long friendId, long planId) {
        getAppRestService().markFriendAsDone(friendId, planId);
    }

    /**
     * Sends a friend request for a plan; like setFriendState, it reports only completion or
     * failure, never the response body.
     */
    @Trace
    public void sendFriendRequest(long friendId, long planId, final UserStateUpdateCallback callback) {
        getAppRestService().sendFriendRequest(friendId, planId, new LocalizedErrorCallback<Object>(getContext()) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                Log.d(TAG, "sendFriendRequest");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                if (callback != null) {
                    callback.onFail(message, e);
                }
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Starts the add-friend screen for a result only when there are requests to show; a null or
     * empty list starts nothing, so no activity result arrives in that case.
     */
    public void processUserFriends(Activity activity, UserFriendRequests requests, long planId) {

        if (requests != null && !requests.isEmpty()) {
            AddFriendActivity_.intent(activity)
                    .UserFriendRequests(requests)
                    .planId(planId)
                    .startForResult(REQUEST_CODE_FRIEND_REQUEST);
        }
    }

    private AppRestService getAppRestService() {
        return mAppRestService;
    }

    /**
     * Receives the items of a ResultUserFriendRequests; used by both the incoming and the outgoing
     * request calls.
     */
    public interface UserFriendRequestsCallback {
        public void onSuccess(UserFriendRequests friends);

        public void onFail(String message, Throwable throwable);
    }

    public interface SocialPlanUpdateCallback {
        public void onSuccess(ResultSocialFeedPlan result);

        public void onFail(String message, Throwable throwable);
    }

    public interface SocialEventUpdateCallback {
        public void onSuccess(ResultSocialFeedEvent result);

        public void onFail(String message, Throwable throwable);
    }

    /**
     * Used by calls whose response body is ignored, so success carries no data.
     */
    public interface UserStateUpdateCallback {
        public void onSuccess();

        public void onFail(String message, Throwable throwable);
    }
}
