/*
 * Declares the HTTP calls the app makes to its JSON web API, for accounts, plans, events, friend
 * requests, social feeds and comments; AndroidAnnotations generates the implementing class from
 * the annotations. Each method maps to one request: the path and query come from the annotation,
 * values in braces are filled from the method parameter of the same name, and a remaining model
 * argument is sent as the JSON body. Responses are read through the custom Gson converter into the
 * model type in the ResponseEntity, so status and headers stay visible to callers.
 */
package com.syvatro.ezdo.net;

import com.syvatro.ezdo.model.Comment;
import com.syvatro.ezdo.model.EventCommentsInfoList;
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

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Delete;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Put;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Every path below is resolved against this root URL, and only the listed converter turns bodies
 * to and from JSON; the interceptor list is empty, so no header or token is added here.
 */
@Rest(converters = CustomGsonHttpMessageConverter.class, rootUrl = "https://api.example", interceptors = {})
@Accept("application/json")
public interface RestClient {
	// Exposes the generated client's RestTemplate, so callers can change its converters, error
	// handling or request factory before making calls.
	RestTemplate getRestTemplate();

	// The LoginData argument is not named in the path, so it becomes the posted JSON body.
	@Post("/api/user/login")
	ResponseEntity<UserData> login(LoginData loginData);
	
	@Post("/api/user/LoginOAuth")
	ResponseEntity<UserData> loginOAuth(LoginOAuthData loginData);
	
	@Post("/api/user/register")
	ResponseEntity<UserData> register(RegisterData registerData);

	// The refferer value is placed into the query string as given, not sent as a body.
	@Post("/api/user/AutoLogin?refferer={refferer}")
	ResponseEntity<UserData> autoLogin(String refferer);

	@Get("/api/plan/download?id={planId}")
	ResponseEntity<Plan> downloadPlan(long planId);

	@Post("/api/plan/NotFromSms?id={id}")
	void markSmsPlan(long id);

	@Get("/api/plan/get?id={planId}")
	ResponseEntity<RestartCheckPlan> getPlan(long planId);

	@Delete("/api/plan/Delete?id={id}")
	void deletePlan(long id);

	// Placeholders bind by parameter name, not position, so the planId, friendId, friendState
	// order here need not match the URL order; renaming a parameter breaks the binding.
	@Post("/api/Plan/setFriendState?friendId={friendId}&state={friendState}&planId={planId}")
	ResponseEntity<Object> setFriendsState(long planId, long friendId, int friendState);

	@Post("/api/plan/Restart?id={id}&days={daysShift}")
	ResponseEntity<Plan> restartPlan(long id, int daysShift);

	@Post("/api/user/SendFriendRequest?friendId={friendId}&planId={planId}")
	ResponseEntity<Object> sendFriendRequest(long planId, long friendId);

	@Get("/api/plan/Events?id={planId}")
	ResponseEntity<ResultEvents> getEventsForPlan(long planId);

	@Get("/api/Plan/FriendRequests?planId={planId}")
	ResponseEntity<ResultUserFriendRequests> getFriendRequests(long planId);

	// Differs from getFriendRequests only by the fixed status=3 filter.
	@Get("/api/Plan/FriendRequests?status=3&planId={planId}")
	ResponseEntity<ResultUserFriendRequests> getOutgoingFriendRequest(long planId);

	@Post("/api/plan/Start?id={planId}&isDefault={isDefault}")
	ResponseEntity<Plan> startPlan(long planId, boolean isDefault);

	@Post("/api/plan/Finish?id={id}")
	void markAsFinished(long id);

	@Get("/api/Event/SocialFeed?planId={planId}&eventId={eventId}")
	ResponseEntity<ResultSocialFeedEvent> getEventSocialUpdates(long planId, long eventId);

	@Get("/api/Plan/SocialFeed?planId={planId}")
	ResponseEntity<ResultSocialFeedPlan> getPlanSocialUpdates(long planId);

	// Sends the rating with GET, not POST.
	@Get("/api/plan/rate?id={planId}&rate={rate}")
	void ratePlan(long planId, int rate);

	@Post("/api/user/ForgottenPassword?email={email}")
	void sendForgottenPassword(String email);

	@Post("/api/event/Unfinish?id={id}&planId={userPlanId}")
	ResponseEntity<UpdateEventWrapper> unfinishEvent(long id, long userPlanId);

	@Post("/api/event/Finish?id={id}&planId={userPlanId}")
	ResponseEntity<UpdateEventWrapper> finishEvent(long id, long userPlanId);

	@Post("/api/user/AssignClientRegistrationId")
	ResponseEntity<Object> sendRegistrationId(GCMRegistrationData registrationData);

	@Post("/api/plan/Stop?id={id}")
	void stopPlan(long id);

	// The Comment is posted as the JSON body, and the stored comment is read back from the
	// response.
	@Post("/api/Event/Comment/")
	ResponseEntity<Comment> addEventComment(Comment comment);

	@Get("/api/Event/Comments/{eventId}")
	ResponseEntity<ResultComments> getEventComments(long eventId);

	// The only call here that uses PUT.
	@Put("/api/plan/activate?id={id}")
	void activatePlan(long id);

	// Same endpoint as setFriendsState, with the state fixed at 3 rather than passed in.
	@Post("/api/Plan/setFriendState?friendId={friendId}&state=3&planId={planId}")
	ResponseEntity<Object> markFriendAsDone(long planId, long friendId);

	@Get("/api/user/MyEventsForPlan?id={userPlanId}")
	ResponseEntity<ResultEvents> getUserEventsForPlan(long userPlanId);

	// The date string goes into the query unchanged, so callers must format it as the server
	// expects; version=1 is fixed.
	@Get("/api/user/MyPlansAndEvents?version=1&LastUpdatedDate={date}")
	ResponseEntity<SynchronizingPlanWrapper> getPlansWithEvents(String date);

	@Get("/api/user/MyPlans?LastUpdatedDate={date}")
	ResponseEntity<SynchronizingPlanWrapper> getMyPlans(String date);

	@Get("/api/Event/canComment/{eventId}")
	ResponseEntity<Comment> getUserComment(long eventId);

	@Get("/api/plan/GetEventsCommentsCount/{planId}")
	ResponseEntity<EventCommentsInfoList> getEventsCommentCount(long planId);

	@Post("/api/event/move?id={id}&planId={userPlanId}&newStartDate={newDate}")
	ResponseEntity<Object> moveEvent(long id, long userPlanId, String newDate);

	@Post("/api/event/dismiss?Id={userEventId}")
	ResponseEntity<Object> dismissEvent(long userEventId);

	@Post("/api/event/undismiss?Id={userEventId}")
	ResponseEntity<Object> undismissEvent(long userEventId);
	
	// Replaces the RestTemplate that every later call on this client uses.
	void setRestTemplate(RestTemplate restTemplate);
}
