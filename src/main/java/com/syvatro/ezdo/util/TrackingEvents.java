/*
 * Sends the app's analytics events to five services: Google Analytics through EasyTracker,
 * KISSmetrics, Facebook app events, AppsFlyer and Mixpanel. Callers pass an EventType and a
 * string-to-string property map, and the public sendEvent overloads build that map and call the
 * three-argument sendEvent, which forwards the same map to each service in a fixed order.
 * getEventString turns an EventType into the snake_case name used by KISSmetrics, Facebook,
 * AppsFlyer and Mixpanel. Google Analytics instead gets a category, action, label and numeric
 * value chosen per type. The KISSmetrics, Facebook and Mixpanel clients are created lazily and
 * kept in static fields shared by every call.
 */
package com.syvatro.ezdo.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.eightysteve.KISSmetrics.KISSmetricsAPI;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvatro.ezdo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvents {

    /**
     * Each client stays null until its getter first runs; that call builds it with the Context
     * given then, and later calls reuse it and ignore their Context.
     */
    private static KISSmetricsAPI kissLogger = null;
    private static AppEventsLogger fbLogger = null;
    private static MixpanelAPI mixpanelAPI = null;

    /**
     * Keys of the property map passed to sendEvent; sendAppsFlyerEvent and the Google Analytics
     * mapping look values up by these exact strings, so callers must use these constants.
     */
    public static final String URL = "url";
    public static final String PLAN_ID = "planId";
    public static final String EVENT_ID = "eventId";
    public static final String VIDEO_ID = "videoId";
    public static final String PREVIOUS_PAGE = "previousPage";
    public static final String REGISTRATION_TYPE = "registrationType";

    //categories
    public static final String CATEGORY_AUTH = "auth";
    /**
     * Categories, actions and labels below are the strings of Google Analytics event hits; some
     * ACTION_ constants (delete, restart, start, stop) also serve as labels for the plan events.
     */
    public static final String CATEGORY_WORKFLOW = "workflow";
    public static final String CATEGORY_UI_ACTION = "ui_action";
    public static final String CATEGORY_SOCIAL = "social";

    public static final String ACTION_PLAN = "plan";
    public static final String ACTION_ALARM = "alarm";
    public static final String ACTION_CHANGE_TIME = "change time";
    public static final String ACTION_ALARM_CLICK = "alarm click";
    public static final String LABEL_ALARM_CLICK = "alarm click";

    public static final String ACTION_DONE = "done";
    public static final String ACTION_AUTO_DONE = "auto done";
    public static final String LABEL_AUTO_DONE_CONFIRMATION = "auto done confirmation";

    public static final String ACTION_REGISTRATION = "registration";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_LINK_CLICKED = "link clicked";
    public static final String ACTION_VIDEO = "video";
    public static final String ACTION_SCREEN_OPENED = "screen opened";
    public static final String ACTION_IMAGE_CLICKED = "image_press";

    public static final String LABEL_EVENT_IMAGE = "event_image";
    public static final String ACTION_LOADED = "loaded";
    public static final String LABEL_ERROR = "error";
    public static final String LABEL_SUCCESS = "success";
    public static final String LABEL_FAILED = "failed";
    public static final String LABEL_PLAN = "plan";
    public static final String LABEL_EVENT = "event";
    public static final String LABEL_DECLINED = "Declined";
    public static final String LABEL_MOVE = "Move";

    public static final String ACTION_CLICK = "click";

    public static final String LABEL_SYNC_CALENDAR = "plan_sync_to_calendar";

    public static final String LABEL_OPEN = "Open";

    public static final String ACTION_STOP = "stop";

    public static final String ACTION_START = "start";

    public static final String LABEL_SNOOZED = "Snoozed";

    public static final String ACTION_RESTART = "restart";

    public static final String ACTION_DELETE = "delete";

    public static final String LABEL_MY_PLANS = "My plans";
    public static final String LABEL_FRIENDS_PROGRESS = "Friends progress";
    public static final String LABEL_FEATURED_TAB = "Open featured tab";

    /**
     * Property key whose value, when present, is added to the Google Analytics hit as an extra
     * field of the same name.
     */
    public static final String ALARM_ACTION = "alarmAction";


    protected static String TAG = TrackingEvents.class.getName();

    /**
     * Lazily creates the shared Facebook logger on first use and returns the same instance
     * afterwards.
     */
    public static AppEventsLogger getFBLogger(Context context) {
        if (fbLogger == null) {
            fbLogger = AppEventsLogger.newLogger(context);
        }
        return fbLogger;
    }

    public static KISSmetricsAPI getKissLogger(Context context) {
        if (kissLogger == null) {
            // The API key comes from string resources, so the client is bound to whatever key the
            // build's resources hold.
            String apiKey = context.getString(R.string.kissmetrics_api_key);
            kissLogger = KISSmetricsAPI.sharedAPI(apiKey, context);
        }
        return kissLogger;
    }

    public static MixpanelAPI getMixpanelAPI (Context context) {
        if (mixpanelAPI == null) {
            String token = context.getString(R.string.mixpanel_token);
            mixpanelAPI = MixpanelAPI.getInstance(context, token);
        }
        return mixpanelAPI;
    }

    /**
     * Forces Mixpanel to send its queued events now, creating the Mixpanel instance first if no
     * event has been tracked yet.
     */
    public static void flushMixpanelAPI (Context context) {
        getMixpanelAPI(context).flush();
    }

    /**
     * Records a Google Analytics app-view hit whose screen name ("&cd") is the fragment's fully
     * qualified class name, so two fragment classes never share a screen name.
     */
    public static void fragmentOpened(Fragment fragment) {
        String cd = fragment.getClass().getName();
        EasyTracker easyTracker = EasyTracker.getInstance(fragment.getActivity());
        easyTracker.send(MapBuilder.createAppView().set("&cd", cd).build());
    }

    /**
     * Sends another app-view hit with the screen name set to null, after the screen has been
     * reported as opened.
     */
    public static void fragmentClosed(Fragment fragment) {
        EasyTracker easyTracker = EasyTracker.getInstance(fragment.getActivity());
        easyTracker.send(MapBuilder.createAppView().set("&cd", null).build());
    }

    /**
     * The AppsFlyer key is set again on every call, so the open event and named events both work
     * without a separate setup step.
     */
    public static void sendAppsFlyerEvent (Context context, EventType type, HashMap<String, String> properties) {
        try {
            AppsFlyerLib.setAppsFlyerKey(context.getString(R.string.appsflyer_api_key));

            if (type != null) {
                // AppsFlyer takes a single value per event, chosen by priority: event id, then
                // plan id, then registration type, then previous page, else empty. For example
                // {planId="7", eventId="42"} sends "42".
                String event = getEventString(type);
                String param = "";
                if (properties.containsKey(EVENT_ID)) {
                    param = properties.get(EVENT_ID);
                } else if (properties.containsKey(PLAN_ID)) {
                    param = properties.get(PLAN_ID);
                } else if (properties.containsKey(REGISTRATION_TYPE)) {
                    param = properties.get(REGISTRATION_TYPE);
                } else if (properties.containsKey(PREVIOUS_PAGE)) {
                    param = properties.get(PREVIOUS_PAGE);
                }
                AppsFlyerLib.sendTrackingWithEvent(context, event, param);
            } else {
                // A null type reports a plain tracking hit with no event name;
                // sendAppsFlyerOpenEvent uses this path.
                AppsFlyerLib.sendTracking(context);
            }
        } catch (NullPointerException e) {
            // A null properties map with a non-null type throws here from containsKey and is
            // logged, so AppsFlyer failures never stop the caller.
            Log.e(TAG, "Exception in sendAppsFlyerEvent", e);
        }
    }

    /**
     * Passes null for both type and properties; only the plain tracking branch runs, so the null
     * map is never read.
     */
    public static void sendAppsFlyerOpenEvent (Context context) {
        sendAppsFlyerEvent(context, null, null);
    }

    /**
     * Copies every property into a JSONObject; a failing put is logged and that key skipped, so
     * the other keys are still tracked. properties must be non-null because keySet is called on
     * it.
     */
    public static void sendMixpanelEvent (Context context, EventType type, HashMap<String, String> properties) {
        JSONObject propertiesJson = new JSONObject();
        for (String key : properties.keySet()) {
            try {
                propertiesJson.put(key, properties.get(key));
            } catch (JSONException e) {
                Log.e(TAG, "Error adding value to Mixpanel JSONObject", e);
            }
        }
        String event = getEventString(type);

        getMixpanelAPI(context).track(event, propertiesJson);
    }

    /**
     * Reports an app activation to Facebook using the app id from string resources, independently
     * of the event loggers above.
     */
    public static void sendActivationFB (Context context) {
        String appID = context.getString(R.string.facebook_app_id);
        AppEventsLogger.activateApp(context, appID);
    }


    /**
     * Every constant has a case in getEventString, and all except CLICK_SHARE, EVENT_EXPAND,
     * EVENT_PRE_DISMISS and CLICK_MENU also have a Google Analytics mapping.
     */
    public enum EventType {OPEN_PLAN, OPEN_EVENT, OPEN_FRIENDS_PROGRESS, CLICK_URL, ALARM_DECLINE, ALARM,
        ALARM_MOVE, ALARM_OPEN, ALARM_SNOOZE, MOVE_EVENT, SYNC_TO_CALENDAR, LOGIN_FAILED, LOGIN_FAILED_ERROR, LOGIN_SUCCESS,
        REGISTRATION_SUCCESS, REGISTRATION_FAILED, VIDEO_PLAY, PLAN_DELETE, PLAN_RESTART, PLAN_START, PLAN_STOP,
        OPEN_MY_PLANS, IMAGE_CLICKED, EVENT_DONE, CLICK_SHARE, EVENT_EXPAND, EVENT_PRE_DISMISS, CLICK_MENU,
        OPEN_FEATURED_TAB, AUTO_DONE_CONFIRMATION, CLICK_ON_ALARM
    }

    /**
     * Returns the event name sent to KISSmetrics, Facebook, AppsFlyer and Mixpanel. Some names
     * differ from the constant, e.g. MOVE_EVENT gives "event_move" and SYNC_TO_CALENDAR gives
     * "calender_sync", and editing a string changes the event name those services record. A null
     * type throws NullPointerException at the switch.
     */
    private static String getEventString (EventType type) {
        // Stays empty only for a constant that has no case below.
        String event = "";
        switch (type) {
            case OPEN_PLAN: event="open_plan";
                break;
            case OPEN_EVENT: event="open_event";
                break;
            case OPEN_FRIENDS_PROGRESS: event="open_friends_progress";
                break;
            case CLICK_URL: event="click_url";
                break;
            case ALARM_DECLINE: event="alarm_decline";
                break;
            case ALARM: event="alarm";
                break;
            case ALARM_MOVE: event="alarm_move";
                break;
            case ALARM_OPEN: event="alarm_open";
                break;
            case ALARM_SNOOZE: event="alarm_snooze";
                break;
            case MOVE_EVENT: event="event_move";
                break;
            case SYNC_TO_CALENDAR: event="calender_sync";
                break;
            case LOGIN_FAILED: event="login_failed";
                break;
            case LOGIN_FAILED_ERROR: event="login_error";
                break;
            case LOGIN_SUCCESS: event="login_success";
                break;
            case REGISTRATION_SUCCESS: event="registration_success";
                break;
            case REGISTRATION_FAILED: event="registration_failed";
                break;
            case VIDEO_PLAY: event="video_play";
                break;
            case PLAN_DELETE: event="plan_delete";
                break;
            case PLAN_RESTART: event="plan_restart";
                break;
            case PLAN_START: event="plan_start";
                break;
            case PLAN_STOP: event="plan_stop";
                break;
            case OPEN_MY_PLANS: event="open_my_plans";
                break;
            case IMAGE_CLICKED: event="image_click";
                break;
            case EVENT_DONE: event="event_done";
                break;
            case CLICK_SHARE: event="click_share";
                break;
            case EVENT_EXPAND: event="event_expand";
                break;
            case EVENT_PRE_DISMISS: event="event_pre_dismiss";
                break;
            case CLICK_MENU: event="click_menu";
                break;
            case OPEN_FEATURED_TAB: event="open_featured_tab";
                break;
            case AUTO_DONE_CONFIRMATION: event="auto_done_confirmation";
                break;
            case CLICK_ON_ALARM: event="click_on_alarm";
                break;
        }
        return event;
    }

    /**
     * Uses an empty map, which suits only types whose Google Analytics value is null (the login
     * results, REGISTRATION_FAILED, OPEN_FEATURED_TAB) or that have no mapping; other types parse
     * a missing id and throw NumberFormatException.
     */
    public static void sendEvent (Context context, EventType type) {
        HashMap<String, String> properties = new HashMap<String, String>();
        sendEvent(context, type, properties);
    }

    /**
     * Google Analytics runs first, so an exception there, such as a missing required id or a null
     * type, stops the event from reaching the other four services. AppsFlyer catches its own
     * NullPointerException.
     */
    public static void sendEvent (Context context, EventType type, HashMap<String, String> properties) {
        Log.i(TAG, "sending event " + type);
        sendEventGoogleAnalytics(context, type, properties);
        sendEventKISSmetrics(context, type, properties);
        sendEventFacebook(context, type, properties);
        sendAppsFlyerEvent(context, type, properties);
        sendMixpanelEvent(context, type, properties);
    }

    public static void sendEvent (Context context, EventType type, Long planId) {
        sendEvent(context, type, planId, null);
    }

    public static void sendEvent (Context context, EventType type, Long planId, Long eventId) {
        sendEvent(context, type, planId, eventId, null);
    }

    /**
     * planId is always stored, via String.valueOf, so a null planId becomes the text "null".
     */
    public static void sendEvent (Context context, EventType type, Long planId, Long eventId, String url) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(PLAN_ID, String.valueOf(planId));
        if (eventId != null) {
            properties.put(EVENT_ID, String.valueOf(eventId));
        }
        if (url != null) {
            try {
                // The URL is form-encoded as UTF-8, e.g. "a b?c" becomes "a+b%3Fc", and Google
                // Analytics receives this encoded form as the CLICK_URL label.
                properties.put(URL, URLEncoder.encode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails the URL key is left out and the event is still sent.
                Log.w(TAG, "Error encoding url");
            }
        }

        sendEvent(context, type, properties);
    }

    /**
     * Only ALARM_ACTION is copied from params into the hit; every other property is ignored by
     * Google Analytics.
     */
    private static void sendEventGoogleAnalytics (Context context, String category, String action, String label, Long value, HashMap<String, String> params) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        MapBuilder mapBuilder = MapBuilder.createEvent(category, action, label, value);
        String alarmAction = params.get(ALARM_ACTION);
        if (alarmAction != null) {
            mapBuilder.set(ALARM_ACTION, alarmAction);
        }
        easyTracker.send(mapBuilder.build());
    }

    /**
     * Maps each EventType to a category, action, label and value. Values are parsed with
     * Long.valueOf from the named property, so that key must hold a decimal number; a missing key
     * makes Long.valueOf(null) throw NumberFormatException.
     */
    private static void sendEventGoogleAnalytics (Context context, EventType type, HashMap<String, String> params) {
        String category = "";
        String action = "";
        String label = "";
        Long value = null;
        switch (type) {
            case OPEN_PLAN:
                category = CATEGORY_WORKFLOW;
                action = ACTION_LOADED;
                label = LABEL_PLAN;
                value = Long.valueOf(params.get(PLAN_ID));
                break;
            case OPEN_EVENT:
                category = CATEGORY_WORKFLOW;
                action = ACTION_LOADED;
                label = LABEL_EVENT;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case OPEN_FRIENDS_PROGRESS:
                category = CATEGORY_UI_ACTION;
                action = ACTION_SCREEN_OPENED;
                label = LABEL_FRIENDS_PROGRESS;
                value = Long.valueOf(params.get(PLAN_ID));
                break;
            case CLICK_URL:
                category = CATEGORY_UI_ACTION;
                action = ACTION_LINK_CLICKED;
                // For CLICK_URL the label is the encoded URL, and the value is the event id if
                // present, else the plan id; {planId="7", eventId="42"} gives 42, {planId="7"}
                // gives 7.
                label = params.get(URL);
                if (params.get(EVENT_ID) != null) {
                    value = Long.valueOf(params.get(EVENT_ID));
                } else {
                    value = Long.valueOf(params.get(PLAN_ID));
                }
                break;
            case ALARM_DECLINE:
                category = CATEGORY_WORKFLOW;
                action = ACTION_ALARM;
                label = LABEL_DECLINED;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case ALARM:
                category = CATEGORY_WORKFLOW;
                action = ACTION_ALARM;
                label = LABEL_EVENT;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case ALARM_MOVE:
                category = CATEGORY_WORKFLOW;
                action = ACTION_ALARM;
                label = LABEL_MOVE;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case ALARM_OPEN:
                category = CATEGORY_WORKFLOW;
                action = ACTION_ALARM;
                label = LABEL_OPEN;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case ALARM_SNOOZE:
                category = CATEGORY_WORKFLOW;
                action = ACTION_ALARM;
                label = LABEL_SNOOZED;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case MOVE_EVENT:
                category = CATEGORY_WORKFLOW;
                action = ACTION_CHANGE_TIME;
                label = LABEL_EVENT;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case SYNC_TO_CALENDAR:
                category = CATEGORY_UI_ACTION;
                action = ACTION_CLICK;
                label = LABEL_SYNC_CALENDAR;
                value = Long.valueOf(params.get(PLAN_ID));
                break;
            case LOGIN_FAILED:
                category = CATEGORY_AUTH;
                action = ACTION_LOGIN;
                label = LABEL_FAILED;
                value = null;
                break;
            case LOGIN_FAILED_ERROR:
                category = CATEGORY_AUTH;
                action = ACTION_LOGIN;
                label = LABEL_ERROR;
                value = null;
                break;
            case LOGIN_SUCCESS:
                category = CATEGORY_AUTH;
                action = ACTION_LOGIN;
                label = LABEL_SUCCESS;
                value = null;
                break;
            case REGISTRATION_SUCCESS:
                category = CATEGORY_AUTH;
                action = ACTION_REGISTRATION;
                label = LABEL_SUCCESS;
                // REGISTRATION_SUCCESS needs a numeric registration type, since it is parsed as
                // the value.
                value = Long.valueOf(params.get(REGISTRATION_TYPE));
                break;
            case REGISTRATION_FAILED:
                category = CATEGORY_AUTH;
                action = ACTION_REGISTRATION;
                label = LABEL_ERROR;
                value = null;
                break;
            case VIDEO_PLAY:
                category = CATEGORY_UI_ACTION;
                action = ACTION_VIDEO;
                // A missing VIDEO_ID leaves the label as "videoid: null" rather than failing,
                // while a missing EVENT_ID still throws on the next line.
                label = "videoid: " + params.get(VIDEO_ID);
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case PLAN_DELETE:
                category = CATEGORY_WORKFLOW;
                action = ACTION_PLAN;
                label = ACTION_DELETE;
                value = Long.valueOf(params.get(PLAN_ID));
                break;
            case PLAN_RESTART:
                category = CATEGORY_WORKFLOW;
                action = ACTION_PLAN;
                label = ACTION_RESTART;
                value = Long.valueOf(params.get(PLAN_ID));
                break;
            case PLAN_START:
                category = CATEGORY_WORKFLOW;
                action = ACTION_PLAN;
                label = ACTION_START;
                value = Long.valueOf(params.get(PLAN_ID));
                break;
            case PLAN_STOP:
                category = CATEGORY_WORKFLOW;
                action = ACTION_PLAN;
                label = ACTION_STOP;
                value = Long.valueOf(params.get(PLAN_ID));
                break;
            case OPEN_MY_PLANS:
                category = CATEGORY_UI_ACTION;
                action = ACTION_SCREEN_OPENED;
                label = LABEL_MY_PLANS;
                // OPEN_MY_PLANS parses the previous page as a number, so callers must pass it as a
                // decimal string.
                value = Long.valueOf(params.get(PREVIOUS_PAGE));
                break;
            case IMAGE_CLICKED:
                category = CATEGORY_UI_ACTION;
                action = ACTION_IMAGE_CLICKED;
                label = LABEL_EVENT_IMAGE;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case EVENT_DONE:
                category = CATEGORY_WORKFLOW;
                action = ACTION_DONE;
                label = LABEL_EVENT;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case OPEN_FEATURED_TAB:
                category = CATEGORY_UI_ACTION;
                action = ACTION_SCREEN_OPENED;
                label = LABEL_FEATURED_TAB;
                value = null;
                break;
            case AUTO_DONE_CONFIRMATION:
                category = CATEGORY_WORKFLOW;
                action = ACTION_AUTO_DONE;
                label = LABEL_AUTO_DONE_CONFIRMATION;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            case CLICK_ON_ALARM:
                category = CATEGORY_UI_ACTION;
                action = ACTION_ALARM_CLICK;
                label = LABEL_ALARM_CLICK;
                value = Long.valueOf(params.get(EVENT_ID));
                break;
            // CLICK_SHARE, EVENT_EXPAND, EVENT_PRE_DISMISS and CLICK_MENU reach this branch.
            default:
                // event types without a Google Analytics mapping are not sent there
                return;
        }
        sendEventGoogleAnalytics(context, category, action, label, value, params);
    }

    /**
     * Records the event name with the raw property map, unchanged.
     */
    private static void sendEventKISSmetrics (Context context, EventType type, HashMap<String, String> properties) {
        String event = getEventString(type);
        getKissLogger(context).recordEvent(event, properties);
    }

    /**
     * Copies each property into a Bundle of strings because the Facebook logger takes a Bundle
     * rather than a map.
     */
    private static void sendEventFacebook (Context context, EventType type, HashMap<String, String> properties) {
        String event = getEventString(type);
        Bundle params = new Bundle();
        for (String key: properties.keySet()) {
            params.putString(key, properties.get(key));
        }
        getFBLogger(context).logEvent(event, params);
        // A successful registration is logged twice: once under the app's own name and once under
        // Facebook's standard registration event name, which takes no parameters here.
        if (type == EventType.REGISTRATION_SUCCESS) {
            getFBLogger(context).logEvent("fb_mobile_complete_registration");
        }
    }



}
