/*
 * Sends each RestClient call as one HTTP request through a single RestTemplate whose only message
 * converter is CustomGsonHttpMessageConverter, against a root URL that a system property can
 * override. Every method builds a fresh Accept: application/json header and wraps it in an
 * HttpEntity, with a body for login, register, OAuth, registration-id and comment calls. It fills
 * {name} placeholders from a HashMap keyed by placeholder name, then calls exchange. Methods typed
 * void pass a null response type and drop the returned entity. The template can be read or swapped
 * through the getter and setter at the end.
 */
package com.syvatro.ezdo.net;

import android.content.Context;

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

import java.util.Collections;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Implementation of RestClient over a RestTemplate. URL placeholders are filled by parameter name;
 * a parameter that no placeholder names is sent as the JSON body.
 */
public final class RestClient_
    implements RestClient
{

    /**
     * Setting that points the client at another server, e.g. "http://127.0.0.1:8080".
     */
    public static final String ROOT_URL_PROPERTY = "ezdo.rootUrl";

    /**
     * Prefix joined to every path with concat, which adds no separator, so a root ending in "/"
     * would produce "//api/..." URLs.
     */
    private String rootUrl;
    /**
     * Shared by all calls and replaceable through setRestTemplate.
     */
    private RestTemplate restTemplate;

    public RestClient_(Context context) {
        restTemplate = new RestTemplate();
        // The system property wins over the @Rest root URL when it is set.
        rootUrl = System.getProperty(ROOT_URL_PROPERTY, "https://api.example");
        // The default converters are removed first, so the Gson converter added next is the only
        // one that writes request bodies and reads responses.
        restTemplate.getMessageConverters().clear();
        // Because it is the only converter, any JSON it cannot map fails the whole call.
        restTemplate.getMessageConverters().add(new CustomGsonHttpMessageConverter());
    }

    /**
     * POST with the LoginData as JSON body; there are no placeholders, so the exchange overload
     * without a variables map is used.
     */
    @Override
    public ResponseEntity<UserData> login(LoginData loginData) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // A new header object per call, so no header state is shared between requests.
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<LoginData> requestEntity = new HttpEntity<LoginData>(loginData, httpHeaders);
        // The JSON reply is converted to UserData; with the default error handler, a 4xx or 5xx
        // status throws from exchange instead of returning.
        return restTemplate.exchange(rootUrl.concat("/api/user/login"), HttpMethod.POST, requestEntity, UserData.class);
    }

    /**
     * Same shape as login. Path casing varies across methods (LoginOAuth, plan versus Plan), and
     * each path is sent exactly as written.
     */
    @Override
    public ResponseEntity<UserData> loginOAuth(LoginOAuthData loginData) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<LoginOAuthData> requestEntity = new HttpEntity<LoginOAuthData>(loginData, httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/LoginOAuth"), HttpMethod.POST, requestEntity, UserData.class);
    }

    /**
     * Same shape as login, with RegisterData as the body.
     */
    @Override
    public ResponseEntity<UserData> register(RegisterData registerData) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<RegisterData> requestEntity = new HttpEntity<RegisterData>(registerData, httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/register"), HttpMethod.POST, requestEntity, UserData.class);
    }

    /**
     * POST with no body; the value travels in the query. The map key must match the placeholder
     * spelling refferer exactly, or expansion fails with an IllegalArgumentException.
     */
    @Override
    public ResponseEntity<UserData> autoLogin(String refferer) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("refferer", refferer);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/AutoLogin?refferer={refferer}"), HttpMethod.POST, requestEntity, UserData.class, urlVariables);
    }

    /**
     * The map key planId fills a query parameter named id, for example planId 42 gives
     * /api/plan/download?id=42.
     */
    @Override
    public ResponseEntity<Plan> downloadPlan(long planId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/plan/download?id={planId}"), HttpMethod.GET, requestEntity, Plan.class, urlVariables);
    }

    /**
     * Passing null as the response type means no body is read; the returned ResponseEntity is
     * ignored, but error statuses still throw.
     */
    @Override
    public void markSmsPlan(long id) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        restTemplate.exchange(rootUrl.concat("/api/plan/NotFromSms?id={id}"), HttpMethod.POST, requestEntity, null, urlVariables);
    }

    /**
     * Same id mapping as downloadPlan, but the reply is read as RestartCheckPlan from
     * /api/plan/get.
     */
    @Override
    public ResponseEntity<RestartCheckPlan> getPlan(long planId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/plan/get?id={planId}"), HttpMethod.GET, requestEntity, RestartCheckPlan.class, urlVariables);
    }

    /**
     * DELETE with a header-only entity; like the other void methods, the reply is discarded.
     */
    @Override
    public void deletePlan(long id) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        restTemplate.exchange(rootUrl.concat("/api/plan/Delete?id={id}"), HttpMethod.DELETE, requestEntity, null, urlVariables);
    }

    /**
     * Map keys are matched by name, not position; friendState fills the query parameter state. For
     * example friendId 7, friendState 2, planId 5 gives ?friendId=7&state=2&planId=5.
     */
    @Override
    public ResponseEntity<Object> setFriendsState(long planId, long friendId, int friendState) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("friendId", friendId);
        urlVariables.put("friendState", friendState);
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Plan/setFriendState?friendId={friendId}&state={friendState}&planId={planId}"), HttpMethod.POST, requestEntity, Object.class, urlVariables);
    }

    /**
     * daysShift fills the days parameter, and the int is written in decimal with its sign, for
     * example id 5 and daysShift -3 give ?id=5&days=-3.
     */
    @Override
    public ResponseEntity<Plan> restartPlan(long id, int daysShift) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        urlVariables.put("daysShift", daysShift);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/plan/Restart?id={id}&days={daysShift}"), HttpMethod.POST, requestEntity, Plan.class, urlVariables);
    }

    /**
     * Same endpoint family as user calls, not plan calls; both ids travel in the query of a
     * body-less POST.
     */
    @Override
    public ResponseEntity<Object> sendFriendRequest(long planId, long friendId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("friendId", friendId);
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/SendFriendRequest?friendId={friendId}&planId={planId}"), HttpMethod.POST, requestEntity, Object.class, urlVariables);
    }

    /**
     * GET returning the plan's events as ResultEvents.
     */
    @Override
    public ResponseEntity<ResultEvents> getEventsForPlan(long planId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/plan/Events?id={planId}"), HttpMethod.GET, requestEntity, ResultEvents.class, urlVariables);
    }

    /**
     * Identical to getOutgoingFriendRequest except that this URL has no status filter.
     */
    @Override
    public ResponseEntity<ResultUserFriendRequests> getFriendRequests(long planId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Plan/FriendRequests?planId={planId}"), HttpMethod.GET, requestEntity, ResultUserFriendRequests.class, urlVariables);
    }

    /**
     * The status value 3 is fixed in the URL rather than taken from a map entry, so it cannot be
     * changed by the caller.
     */
    @Override
    public ResponseEntity<ResultUserFriendRequests> getOutgoingFriendRequest(long planId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Plan/FriendRequests?status=3&planId={planId}"), HttpMethod.GET, requestEntity, ResultUserFriendRequests.class, urlVariables);
    }

    /**
     * The boolean is expanded through its string form, so the query reads isDefault=true or
     * isDefault=false.
     */
    @Override
    public ResponseEntity<Plan> startPlan(long planId, boolean isDefault) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        urlVariables.put("isDefault", isDefault);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/plan/Start?id={planId}&isDefault={isDefault}"), HttpMethod.POST, requestEntity, Plan.class, urlVariables);
    }

    /**
     * Body-less POST whose reply is dropped.
     */
    @Override
    public void markAsFinished(long id) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        restTemplate.exchange(rootUrl.concat("/api/plan/Finish?id={id}"), HttpMethod.POST, requestEntity, null, urlVariables);
    }

    /**
     * Two placeholders filled from the map, for example planId 5 and eventId 9 give
     * ?planId=5&eventId=9.
     */
    @Override
    public ResponseEntity<ResultSocialFeedEvent> getEventSocialUpdates(long planId, long eventId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        urlVariables.put("eventId", eventId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Event/SocialFeed?planId={planId}&eventId={eventId}"), HttpMethod.GET, requestEntity, ResultSocialFeedEvent.class, urlVariables);
    }

    /**
     * Plan-level counterpart of getEventSocialUpdates, on the Plan path.
     */
    @Override
    public ResponseEntity<ResultSocialFeedPlan> getPlanSocialUpdates(long planId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Plan/SocialFeed?planId={planId}"), HttpMethod.GET, requestEntity, ResultSocialFeedPlan.class, urlVariables);
    }

    /**
     * A GET whose response body is ignored, so only the status matters to the caller.
     */
    @Override
    public void ratePlan(long planId, int rate) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        urlVariables.put("rate", rate);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        restTemplate.exchange(rootUrl.concat("/api/plan/rate?id={planId}&rate={rate}"), HttpMethod.GET, requestEntity, null, urlVariables);
    }

    /**
     * The address goes in the query of a body-less POST, and the empty reply is dropped.
     */
    @Override
    public void sendForgottenPassword(String email) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("email", email);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        restTemplate.exchange(rootUrl.concat("/api/user/ForgottenPassword?email={email}"), HttpMethod.POST, requestEntity, null, urlVariables);
    }

    /**
     * The map key userPlanId fills a query parameter named planId, while id fills id.
     */
    @Override
    public ResponseEntity<UpdateEventWrapper> unfinishEvent(long id, long userPlanId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        urlVariables.put("userPlanId", userPlanId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/event/Unfinish?id={id}&planId={userPlanId}"), HttpMethod.POST, requestEntity, UpdateEventWrapper.class, urlVariables);
    }

    /**
     * Same mapping as unfinishEvent; only the path segment Finish differs.
     */
    @Override
    public ResponseEntity<UpdateEventWrapper> finishEvent(long id, long userPlanId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        urlVariables.put("userPlanId", userPlanId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/event/Finish?id={id}&planId={userPlanId}"), HttpMethod.POST, requestEntity, UpdateEventWrapper.class, urlVariables);
    }

    /**
     * Body POST like login; the reply is read into a plain Object through the Gson converter.
     */
    @Override
    public ResponseEntity<Object> sendRegistrationId(GCMRegistrationData registrationData) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<GCMRegistrationData> requestEntity = new HttpEntity<GCMRegistrationData>(registrationData, httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/AssignClientRegistrationId"), HttpMethod.POST, requestEntity, Object.class);
    }

    /**
     * Body-less POST whose reply is dropped.
     */
    @Override
    public void stopPlan(long id) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        restTemplate.exchange(rootUrl.concat("/api/plan/Stop?id={id}"), HttpMethod.POST, requestEntity, null, urlVariables);
    }

    /**
     * The Comment goes as JSON body to a path with a trailing slash; the server's reply is read
     * back as a Comment.
     */
    @Override
    public ResponseEntity<Comment> addEventComment(Comment comment) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Comment> requestEntity = new HttpEntity<Comment>(comment, httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Event/Comment/"), HttpMethod.POST, requestEntity, Comment.class);
    }

    /**
     * The placeholder sits in the path rather than the query, for example eventId 9 gives
     * /api/Event/Comments/9.
     */
    @Override
    public ResponseEntity<ResultComments> getEventComments(long eventId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("eventId", eventId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Event/Comments/{eventId}"), HttpMethod.GET, requestEntity, ResultComments.class, urlVariables);
    }

    /**
     * The only PUT in this class; the entity carries just the Accept header.
     */
    @Override
    public void activatePlan(long id) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        restTemplate.exchange(rootUrl.concat("/api/plan/activate?id={id}"), HttpMethod.PUT, requestEntity, null, urlVariables);
    }

    /**
     * Same endpoint as setFriendsState, but the state is fixed at 3 in the URL, so the map needs
     * no friendState entry.
     */
    @Override
    public ResponseEntity<Object> markFriendAsDone(long planId, long friendId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("friendId", friendId);
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Plan/setFriendState?friendId={friendId}&state=3&planId={planId}"), HttpMethod.POST, requestEntity, Object.class, urlVariables);
    }

    /**
     * The key userPlanId fills the id query parameter of /api/user/MyEventsForPlan.
     */
    @Override
    public ResponseEntity<ResultEvents> getUserEventsForPlan(long userPlanId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userPlanId", userPlanId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/MyEventsForPlan?id={userPlanId}"), HttpMethod.GET, requestEntity, ResultEvents.class, urlVariables);
    }

    /**
     * version=1 is fixed in the URL, and date is used verbatim as LastUpdatedDate, so the caller
     * must format it as the server expects.
     */
    @Override
    public ResponseEntity<SynchronizingPlanWrapper> getPlansWithEvents(String date) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("date", date);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/MyPlansAndEvents?version=1&LastUpdatedDate={date}"), HttpMethod.GET, requestEntity, SynchronizingPlanWrapper.class, urlVariables);
    }

    /**
     * Same as getPlansWithEvents but on the MyPlans path, without the version parameter.
     */
    @Override
    public ResponseEntity<SynchronizingPlanWrapper> getMyPlans(String date) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("date", date);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/user/MyPlans?LastUpdatedDate={date}"), HttpMethod.GET, requestEntity, SynchronizingPlanWrapper.class, urlVariables);
    }

    /**
     * Path placeholder like getEventComments; the reply is a single Comment read from the
     * canComment path.
     */
    @Override
    public ResponseEntity<Comment> getUserComment(long eventId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("eventId", eventId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/Event/canComment/{eventId}"), HttpMethod.GET, requestEntity, Comment.class, urlVariables);
    }

    /**
     * The per-event counts for a plan come back as one EventCommentsInfoList, with planId in the
     * path.
     */
    @Override
    public ResponseEntity<EventCommentsInfoList> getEventsCommentCount(long planId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("planId", planId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/plan/GetEventsCommentsCount/{planId}"), HttpMethod.GET, requestEntity, EventCommentsInfoList.class, urlVariables);
    }

    /**
     * Three map entries; userPlanId fills planId and newDate fills newStartDate, so the map keys
     * and query names differ.
     */
    @Override
    public ResponseEntity<Object> moveEvent(long id, long userPlanId, String newDate) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("id", id);
        urlVariables.put("userPlanId", userPlanId);
        urlVariables.put("newDate", newDate);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/event/move?id={id}&planId={userPlanId}&newStartDate={newDate}"), HttpMethod.POST, requestEntity, Object.class, urlVariables);
    }

    @Override
    public ResponseEntity<Object> dismissEvent(long userEventId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userEventId", userEventId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/event/dismiss?Id={userEventId}"), HttpMethod.POST, requestEntity, Object.class, urlVariables);
    }

    /**
     * Mirror of dismissEvent on the undismiss path.
     */
    @Override
    public ResponseEntity<Object> undismissEvent(long userEventId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userEventId", userEventId);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        return restTemplate.exchange(rootUrl.concat("/api/event/undismiss?Id={userEventId}"), HttpMethod.POST, requestEntity, Object.class, urlVariables);
    }

    /**
     * Returns the live instance, so changing it (converters, interceptors) affects every later
     * call from this client.
     */
    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * The replacement is used as given; the converter setup from the constructor is not applied to
     * it, so it must carry its own converters.
     */
    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

}
