/*
 * Wraps the generated REST client so that each network call runs off the UI thread and its outcome
 * comes back on the UI thread. Each public @Background method calls one client method inside a try
 * block. It then passes either the body or the whole ResponseEntity to fireResult, or any thrown
 * exception to fireError. Both helpers post to the UI thread and skip a null callback. Overloads
 * that take a Plan run on the caller's thread, take an id from the plan and delegate to the
 * matching @Background overload. The two interceptors are attached to the client's RestTemplate
 * once, after injection, so every request passes through them.
 */
package com.syvatro.ezdo.net;

import com.syvatro.ezdo.model.Comment;
import com.syvatro.ezdo.model.EventCommentsInfoList;
import com.syvatro.ezdo.model.FriendState;
import com.syvatro.ezdo.model.GCMRegistrationData;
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
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Singleton scope means initInterceptors runs once, and all callers share one RestTemplate and its
 * interceptor list.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppRestService {
	// region Fields
	private static final String TAG = AppRestService.class.getName();

	/**
	 * Generated RestClient implementation injected by AndroidAnnotations; the request methods
	 * reach it only through getClient.
	 */
	@RestService
	protected RestClient client;

	/**
	 * Added to the template's interceptors in initInterceptors; the request methods never use it
	 * directly.
	 */
	@Bean
	protected TokenAuthInterceptor mAuthInterceptor;
	
	@Bean
	protected TimeAndLocaleInterceptor mTimeAndLocaleInterceptor;

	// endregion

	// region Public Methods
	@Background
	public void login(LoginData loginData, RestCallback<UserData> callback) {
		try {			
			// @Background returns to the caller at once and runs this on a worker thread;
			// RestTemplate reports network failures and error statuses as exceptions, which the
			// catch below forwards.
			ResponseEntity<UserData> responseData = getClient().login(loginData);				
			// Only the body reaches the callback; status and headers are dropped here.
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {

			fireError(callback, e);
		}
	}

	@Background
	public void autoLogin(String reffererKey, RestCallback<UserData> callback) {
		try {
			ResponseEntity<UserData> responseData = getClient().autoLogin(reffererKey);
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void loginOAuth(LoginOAuthData loginOAuthData, RestCallback<UserData> callback) {
		try {			
			ResponseEntity<UserData> responseData = getClient().loginOAuth(loginOAuthData);				
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void register(RegisterData registrationData,
			RestCallback<UserData> callback) {
		try {			
			ResponseEntity<UserData> responseData = getClient().register(registrationData);				
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);			
		}
	}

	@Background
	public void sendForgottenPassword(String email, RestCallback<Object> callback) {
		try {
			Log.d(TAG, "Sending restore to " + email);
			getClient().sendForgottenPassword(email);
			// The server reply is not read; success is signalled with a null result.
			fireResult(callback, null);
		} catch (Exception e) {
			fireError(callback, e);			
		}
	}

	@Background
	public void getMyPlansAdvanced(DateTime lastUpdateDate, RestCallback<ResponseEntity<SynchronizingPlanWrapper>> callback) {
		try {
			// Stays null when no last update date is given and is passed to the client as it is.
			String updateTimeStamp = null;						
			
			if (lastUpdateDate != null) {
				DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
				// Converted to UTC so the formatted string ends in Z; for example a time of 12:30
				// at offset +02:00 is sent as T10:30:00.000Z.
				DateTime inUtc = lastUpdateDate.toDateTime(DateTimeZone.UTC);
			
				if (inUtc != null) {
					updateTimeStamp = inUtc.toString(formatter);
				}
			}

			Log.d(TAG, "getting plans from server");
			ResponseEntity<SynchronizingPlanWrapper> responseData = getClient().getPlansWithEvents(updateTimeStamp);

			// The whole ResponseEntity is passed on, so the callback can read status and headers
			// as well as the body.
			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}
	
	@Background
	public void moveEvent(long eventId, long userPlanId, DateTime newStartDate, RestCallback<ResponseEntity<Object>> callback) {
		try {
			// Formatted the same way as in getMyPlansAdvanced; stays null when no new start date
			// is given.
			String newDate = null;						
			
			if (newStartDate != null) {
				DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
				DateTime inUtc = newStartDate.toDateTime(DateTimeZone.UTC);
			
				if (inUtc != null) {
					newDate = inUtc.toString(formatter);
				}
			}

			ResponseEntity<Object> responseData = getClient().moveEvent(eventId, userPlanId, newDate);

			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	/**
	 * Runs on the caller's thread, not in the background; a null plan fails the callback directly
	 * with a NullPointerException instead of going through fireError, so that failure is not
	 * posted to the UI thread.
	 */
	public void getPlan(Plan plan, RestCallback<RestartCheckPlan> callback) {
		if (null != plan) {
			// Delegates by plan id to the @Background overload below.
			getPlan(plan.getPlanId(), callback);
		} else {
			callback.onFailed(new NullPointerException());
		}
	}
	
	@Background
	public void getPlan(long planKey, RestCallback<RestartCheckPlan> callback) {
		try {
			ResponseEntity<RestartCheckPlan> responseData = getClient().getPlan(planKey);
						
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void downloadPlan(long planKey, RestCallback<Plan> callback) {
		try {
			ResponseEntity<Plan> responseData = getClient().downloadPlan(
					planKey);
			
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void ratePlan(long planId, int rate, RestCallback<Object> callback) {
		try {
			getClient().ratePlan(planId, rate);
			// The rate is forwarded as given; no range is checked here.
			fireResult(callback, null);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void getUserComment(long eventKey, RestCallback<Comment> callback) {
		try {
			ResponseEntity<Comment> responseData = getClient().getUserComment(
					eventKey);
						
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void getEventComments(long eventKey, RestCallback<ResultComments> callback) {
		try {			
			ResponseEntity<ResultComments> responseData = getClient().getEventComments(eventKey);
			
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);			
		}
	}

	@Background
	public void getEventsCommentsCount(long planId, RestCallback<EventCommentsInfoList> callback) {
		try {
			ResponseEntity<EventCommentsInfoList> responseData = getClient().getEventsCommentCount(planId);

			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void addCommentToEvent(Comment comment,
			RestCallback<Comment> callback) {
		try {
			ResponseEntity<Comment> responseData = getClient()
					.addEventComment(comment);

			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void getFriendRequests(long planId,
			RestCallback<ResultUserFriendRequests> callback) {
		try {
			ResponseEntity<ResultUserFriendRequests> responseData = getClient().getFriendRequests(planId);
			
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void getOutgoingFriendRequest(long planId,
			RestCallback<ResultUserFriendRequests> callback) {
		try {
			ResponseEntity<ResultUserFriendRequests> responseData = getClient().getOutgoingFriendRequest(planId);
						
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void getPlanSocialUpdates(long planId,
			RestCallback<ResultSocialFeedPlan> callback) {
		try {
			ResponseEntity<ResultSocialFeedPlan> responseData = getClient().
					getPlanSocialUpdates(planId);
			
			
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void getEventSocialUpdates(long planId, long eventId,
			RestCallback<ResultSocialFeedEvent> callback) {
		try {
			ResponseEntity<ResultSocialFeedEvent> responseData = getClient()
					.getEventSocialUpdates(planId, eventId);
						
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void setFriendsState(long friendId, long planId, FriendState state,
			RestCallback<Object> callback) {
		try {
			Log.d(TAG, "setFriendsState send");
			// The client receives planId first and then friendId, the reverse of this method's
			// parameters. The state is sent as its ordinal, so reordering the FriendState
			// constants changes the value the server receives.
			ResponseEntity<Object> responseData = getClient().setFriendsState(planId,
					friendId, state.ordinal());
			Log.d(TAG, "setFriendsState received");
			
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}
	
	/**
	 * There is no callback, so a failure is only logged.
	 */
	@Background
	public void markFriendAsDone(long friendId, long planId) {
		try {
			// planId goes first here as well, the reverse of the parameter order.
			getClient().markFriendAsDone(planId,
					friendId);
		} catch (Exception e) {
			Log.w(TAG, "markFriendAsDone failed", e);
		}
	}
	
	@Background
	public void sendFriendRequest(long friendId, long planId,
			RestCallback<Object> callback) {
		try {
			Log.d(TAG, "sendFriendRequest send");
			// Again planId first, then friendId, swapped relative to this method's parameters.
			ResponseEntity<Object> responseData = getClient().sendFriendRequest(planId,
					friendId);
			Log.d(TAG, "sendFriendRequest received");
			
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {	
			fireError(callback, e);
		}
	}

	/**
	 * Same null handling as getPlan(Plan): a null plan fails the callback on the caller's thread.
	 */
	public void getEventsForPlan(Plan plan, RestCallback<ResultEvents> callback) {
		if (null != plan) {
			getEventsForPlan(plan.getPlanId(), callback);
		} else {
			callback.onFailed(new NullPointerException());
		}
	}
	
	@Background
	public void getEventsForPlan(long planKey,
			RestCallback<ResultEvents> callback) {
		try {
			ResponseEntity<ResultEvents> responseData = getClient()							
					.getEventsForPlan(planKey);
						
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	public void getEventsForUserPlan(Plan plan, RestCallback<ResultEvents> callback) {
		if (null != plan) {
			// Uses the user's plan id, not the plan id that getEventsForPlan uses.
			getEventsForUserPlan(plan.getUsersPlanId(), callback);
		} else {
			callback.onFailed(new NullPointerException());
		}
	}
	
	@Background
	public void getEventsForUserPlan(long userPlanId, RestCallback<ResultEvents> callback) {
		try {
			ResponseEntity<ResultEvents> responseData = getClient().getUserEventsForPlan(userPlanId);
						
			fireResult(callback, responseData.getBody());
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void activatePlan(long planKey, RestCallback<Object> callback) {
		try {
			getClient().activatePlan(planKey);
			fireResult(callback, null);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void startPlan(long planKey, boolean startSync, RestCallback<ResponseEntity<Plan>> callback) {
		try {
			// startSync is forwarded unchanged, and the full ResponseEntity goes to the callback.
			ResponseEntity<Plan> responseData = getClient().startPlan(planKey, startSync);
			
			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	/**
	 * Unlike the other Plan overloads, a null plan is only logged, and the callback is never
	 * invoked.
	 */
	public void markAsFinished(Plan plan, RestCallback<Object> callback) {
		if (null != plan) {
			// Uses the plan key rather than the plan id used by getPlan and getEventsForPlan.
			markAsFinished(plan.getPlanKey(), callback);			
		} else {	
			Log.d(TAG, "plan is null");			
		}
	}
	
	@Background
	public void markAsFinished(long planKey, RestCallback<Object> callback) {
		try {
			Log.d(TAG, "marking " + planKey + " as finished");
			getClient().markAsFinished(planKey);

			fireResult(callback, null);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void stopPlan(long planKey, RestCallback<Object> callback) {
		try {
			getClient().stopPlan(planKey);

			fireResult(callback, null);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void markSmsPlan(Plan plan, RestCallback<Object> callback) {
		try {
			// A null plan throws here inside the try, so that failure reaches the callback through
			// fireError.
			getClient().markSmsPlan(plan.getPlanKey());

			fireResult(callback, null);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void deletePlan(long planKey, RestCallback<Object> callback) {
		try {
			getClient().deletePlan(planKey);

			fireResult(callback, null);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void restartPlan(long planKey, int daysShift, RestCallback<ResponseEntity<Plan>> callback) {
		try {
			ResponseEntity<Plan> responseData = getClient().restartPlan(planKey, daysShift);

			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}

	@Background
	public void finishEvent(long eventId, long userPlanId, RestCallback<ResponseEntity<UpdateEventWrapper>> callback) {
		try {
			// finishEvent and unfinishEvent both hand the callback the full ResponseEntity
			// wrapping an UpdateEventWrapper.
			ResponseEntity<UpdateEventWrapper> responseData = getClient().finishEvent(eventId, userPlanId);

			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}
	
	@Background
	public void unfinishEvent(long eventId, long userPlanId, RestCallback<ResponseEntity<UpdateEventWrapper>> callback) {
		try {
			ResponseEntity<UpdateEventWrapper> responseData = getClient().unfinishEvent(eventId, userPlanId);

			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}
	
	@Background
	public void dismissEvent(long userEventId, RestCallback<ResponseEntity<Object>> callback) {
		try {
			ResponseEntity<Object> responseData = getClient().dismissEvent(userEventId);

			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}
	
	@Background
	public void undismissEvent(long userEventId, RestCallback<ResponseEntity<Object>> callback) {
		try {
			ResponseEntity<Object> responseData = getClient().undismissEvent(userEventId);

			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}
	
	@Background
	public void sendGCMRegistrationId(String registrationId, long userId, RestCallback<ResponseEntity<Object>> callback) {
		try {
			// Packs the registration id and user id into the single request object the client
			// sends.
			GCMRegistrationData data = new GCMRegistrationData(registrationId, userId);
			ResponseEntity<Object> responseData = getClient().sendRegistrationId(data);

			fireResult(callback, responseData);
		} catch (Exception e) {
			fireError(callback, e);
		}
	}
		
	// endregion

	// region Helpers

	@AfterInject
	void initInterceptors() {
		// @AfterInject ensures that client and both interceptor beans are assigned before this
		// runs.
		RestTemplate template = client.getRestTemplate();
		
		// Creates the list when the template has none, so the add calls below have a list to add
		// to.
		if (null == template.getInterceptors()) {
			template.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
		}

		// The auth interceptor is added before the time and locale one, so it runs first on each
		// request; any interceptors already in the list stay ahead of both.
		template.getInterceptors().add(mAuthInterceptor);
		template.getInterceptors().add(mTimeAndLocaleInterceptor);				
	}
	
	protected RestClient getClient() {
		return client;
	}

	@UiThread
	protected void fireResult(RestCallback callback, Object result) {
		if (null != callback) {
			callback.onSuccess(result);
		}
	}

	@UiThread
	protected void fireError(RestCallback callback, Throwable error) {
		// With a null callback the error is dropped and nothing is logged here.
		if (null != callback) {
			callback.onFailed(error);
		}
	}

	// endregion

}
