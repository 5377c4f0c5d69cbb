/*
 * Serves the events of the user's plans from three sources and keeps them in step: an in-memory
 * cache (MemoryStorage), the local ORMLite event table reached through a lazily created EventDao,
 * and the REST service. Reads try the cache, then the database, then the server. Server results
 * get their parent plan attached and are written back to the database and cache. Changes such as
 * finish, dismiss, move and snooze send a request, then update the cached copy, the database row
 * and the device calendar entry through CalendarProvider. Methods marked @Background run off the
 * UI thread, and results passed through the fire* helpers reach callers on the UI thread.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;

import com.j256.ormlite.table.TableUtils;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.db.FeaturedDatabaseHelper;
import com.syvatro.ezdo.db.dao.EventDao;
import com.syvatro.ezdo.db.dao.PlanDao;
import com.syvatro.ezdo.manager.EventManager;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Events;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.model.ResultEvents;
import com.syvatro.ezdo.model.UpdateEventWrapper;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.notifysystem.SchedulerService_;
import com.syvatro.ezdo.util.Constants;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.Trace;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.http.ResponseEntity;

/**
 * A single instance is shared across the app, so the lazily created helpers and DAOs and the
 * loaded counter are shared by every caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DBEventsProvider {

    @Bean
    protected AppRestService mAppRestService;
    @Bean
    protected CalendarProvider mCalendarProvider;
    @Bean
    protected CommonPreferencesHelper mCommonPreferencesHelper;
    /**
     * In-memory cache of events per plan and per event id; it is consulted before the database in
     * getEventsForPlan and getEvent.
     */
    @Bean
    protected MemoryStorage mStorage;
    private final String TAG = getClass().getName();
    @RootContext
    protected Context mContext;
    private DatabaseHelper mDatabaseHelper;

    /**
     * Protected so the AndroidAnnotations-generated subclass can build the bean; callers get the
     * singleton through that generated class.
     */
    protected DBEventsProvider() {
    }

    /**
     * Separate database for featured plans; like mDatabaseHelper it is created lazily from the
     * context.
     */
    private FeaturedDatabaseHelper mFeaturedDatabaseHelper;
    /**
     * Main-database DAO, obtained once by getEventsDao and reused for every later query and write.
     */
    private EventDao mEventDao;
    /**
     * DAO for the featured database, obtained once by getFeaturedEventsDao.
     */
    private EventDao mFeaturedEventDao;

    /**
     * Passes renew as false, so cached or stored events are used before the server is asked.
     */
    @Trace
    public void getEventsForPlan(Plan plan, EventsCallback callback) {
        getEventsForPlan(plan, false, callback);
    }

    /**
     * Each event whose start date lies before the current moment goes through dismissEvent, which
     * flags it, removes its calendar entry, saves it and tells the server. Events starting now or
     * later are left untouched. One shared callback serves every event: it ignores success and
     * only logs errors.
     */
    public void dismissAllPastEvents(List<Event> events) {
        // dismissEvent calls the callback directly, so a non-null callback has to be passed even
        // though its results are not used here.
        EventCallback eventCallback = new EventCallback() {
            @Override
            public void onLoaded(Event result) {

            }

            @Override
            public void onError(String error, Throwable e) {
                Log.e("DBEventsProvider dismiss error");
            }
        };
        for (Event event : events) {
            DateTime startDate = event.getStartDateChecked();
            if (startDate.isBeforeNow()) {
                dismissEvent(event, eventCallback);
            }
        }
    }

    /**
     * Picks one of four paths. With userPlanId 0 the default plan's events come from the server by
     * planId and are neither saved nor cached. Without renew and with a non-empty cache entry, the
     * cached events are returned. With renew, the cache and database rows are dropped and the
     * server is asked. Otherwise the database is read, falling back to the server when it gives
     * nothing. For example, renew false with 3 cached events returns those 3 with no disk or
     * network access.
     */
    @Trace
    public void getEventsForPlan(final long userPlanId, final long planId, boolean renew, final EventsCallback callback) {
        final AppRestService appRestService = getAppRestService();
        // Used for user plans: the downloaded plan is attached to every event before the events
        // are saved, cached and passed to the caller.
        LocalizedErrorCallback<ResultEvents> loadUserEvents = new LocalizedErrorCallback<ResultEvents>(getContext()) {
            @Override
            public void onSuccess(ResultEvents result) {
                super.onSuccess(result);
                final List<Event> items = result.getItems();
                if (items != null) {
                    // The plan is loaded first so each event is stored and cached with its parent
                    // already set; if the plan cannot be loaded, nothing is saved and the caller
                    // gets an error.
                    getPlansProvider().getDownloadedPlan(userPlanId, new DBPlansProvider.PlanLoadCallback() {
                        @Override
                        public void onPlanLoaded(Plan plan) {
                            for (Event item : items) {
                                item.setParentPlan(plan);
                            }
                            saveEvents(items);
                            getStorage().addPlansEvents(items);
                            // The scheduler service is started after its delay, so it runs once
                            // the new events are queued for saving.
                            startSchedulerServiceDelayed();
                            fireEventsLoaded(items, callback);
                        }

                        @Override
                        public void onError(String error, Throwable e) {
                            fireError("Something wrong", null, callback);
                        }
                    });
                } else {
                    fireError("Null result", null, callback);
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                // super runs first so the base class can handle the error its own way; then the
                // caller is told through fireError.
                super.onSinglePointError(message, code, e);
                fireError(message, e, callback);
            }
        };
        // Events of a plan with no user copy are only handed back, never written to disk or cache.
        LocalizedErrorCallback<ResultEvents> loadDefaultPlanEvents = new LocalizedErrorCallback<ResultEvents>(getContext()) {
            @Override
            public void onSuccess(ResultEvents result) {
                super.onSuccess(result);
                final List<Event> items = result.getItems();
                if (items != null) {
                    // The parent plan is attached only when the plans provider knows the remote
                    // plan; otherwise the events are returned without a parent.
                    final Plan remotePlan = getPlansProvider().getRemotePlan(planId);
                    if (remotePlan != null) {
                        for (Event item : items) {
                            item.setParentPlan(remotePlan);
                        }
                    }
                    fireEventsLoaded(items, callback);
                } else {
                    fireError("Null result", null, callback);
                }
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                fireError(message, e, callback);
            }
        };
        // A userPlanId of 0 means there is no user copy of the plan, so the server is asked by
        // planId instead.
        if (userPlanId == 0) {
            Log.i(TAG, "load events for default plan from server");
            appRestService.getEventsForPlan(planId, loadDefaultPlanEvents);
        } else {
            Map<Long, Event> eventsMapForPlan = getStorage().getEventsMapForPlan(userPlanId);
            if (!renew && !eventsMapForPlan.isEmpty()) {
                Log.i(TAG, "return events from map");
                List<Event> events;
                if (!eventsMapForPlan.isEmpty()) {
                    // The cache map's values are copied into a new list, so the caller can change
                    // the list without touching the cache.
                    events = new ArrayList<>(eventsMapForPlan.values());
                } else {
                    events = new ArrayList<>();
                }
                fireEventsLoaded(events, callback);
            } else if (renew) {
                Log.i(TAG, "load events from server");
                // Cache and database rows are removed before the request, so events from the old
                // list are not mixed with the new ones. removeEventsForPlan and saveEvents share
                // the serial "db" queue, so the delete finishes before the later save starts.
                getStorage().removeEventsForPlan(userPlanId);
                removeEventsForPlan(userPlanId);
                appRestService.getEventsForUserPlan(userPlanId, loadUserEvents);
            } else {
                Log.i(TAG, "load events from disc");
                // loadEventsForPlan also puts what it reads into the cache, so the next call
                // without renew is served from memory.
                loadEventsForPlan(userPlanId, new EventsCallback() {
                    @Override
                    public void onLoaded(List<Event> result) {
                        Log.i(TAG, "return events from disc");
                        // A null or empty result from the database counts as nothing stored, and
                        // the server is asked instead.
                        if (result != null && !result.isEmpty()) {
                            fireEventsLoaded(result, callback);
                        } else {
                            Log.i(TAG, "load events from server");
                            appRestService.getEventsForUserPlan(userPlanId, loadUserEvents);
                        }
                    }

                    @Override
                    public void onError(String error, Throwable e) {
                        Log.w(TAG, "load from disc failed", e);
                        fireError(error, e, callback);
                    }
                });
            }
        }
    }

    private MemoryStorage getStorage() {
        return mStorage;
    }

    /**
     * The cached copy is changed through getEvent's callback. For an event not in the cache, that
     * callback receives an object freshly loaded from the database. The database row is updated
     * separately through snoozeTo, and on success the scheduler is restarted. A database error is
     * only logged.
     */
    @Background
    @Trace
    public void snooze(long eventId, final DateTime snoozedTime) {
        getEvent(eventId, new EventCallback() {
            @Override
            public void onLoaded(Event result) {
                if (result != null) {
                    result.setSnoozed(true);
                    result.setSnoozedTo(snoozedTime);
                }
            }

            @Override
            public void onError(String error, Throwable e) {
                Log.w(TAG, "Can't snooze event in memory", e);
            }
        });
        try {
            EventDao eventsDao = getEventsDao();
            eventsDao.snoozeTo(eventId, snoozedTime);
            startSchedulerServiceDelayed();
        } catch (SQLException e) {
            Log.w(TAG, "Can't snooze", e);
        }
    }

    /**
     * Deletes every stored event of the user plan. It runs on the serial "db" queue with
     * saveEvents, so deletes and saves run in the order they were called. Failures are only
     * logged.
     */
    @Background(serial = "db")
    @Trace
    protected void removeEventsForPlan(long userPlanId) {
        try {
            EventDao eventsDao = getEventsDao();
            eventsDao.deleteForUserPlanId(userPlanId);
        } catch (SQLException e) {
            Log.w(TAG, "Removing events for plan failed", e);
        }
    }

    /**
     * If the plan carries no events, the list is fetched from the server, but only for a user
     * plan; with usersPlanId 0 nothing is requested. Otherwise the local list is asked for first,
     * then the events the plan carries are saved and cached, and reconciled with that list, so
     * they keep the local calendar ids.
     */
    @Trace
    public void updateEventsForActivePlan(final Plan plan, final EventsCallback callback) {
        final long usersPlanId = plan.getUsersPlanId();
        final AppRestService appRestService = getAppRestService();
        // Events count as absent when the wrapper, its item list, or the list's contents are
        // missing or empty.
        if (plan.getEvents() == null || plan.getEvents().getItems() == null || plan.getEvents().getItems().isEmpty()) {
            LocalizedErrorCallback<ResultEvents> loadFromServer = new LocalizedErrorCallback<ResultEvents>(getContext()) {
                @Override
                public void onSuccess(ResultEvents result) {
                    super.onSuccess(result);
                    final List<Event> remoteEvents = result.getItems();
                    if (remoteEvents != null) {
                        Log.i(TAG, "Loaded " + remoteEvents.size() + " updated events for plan");
                        // The local list comes from getEventsForPlan without renew, so cache, disk
                        // or server supply it, and handleEventsEdited then reconciles it with the
                        // server's list.
                        getEventsForPlan(plan, new EventsCallback() {
                            @Override
                            public void onLoaded(List<Event> localEvents) {
                                handleEventsEdited(usersPlanId, localEvents, remoteEvents, callback);
                            }

                            @Override
                            public void onError(String error, Throwable e) {
                                fireError(error, e, callback);
                            }
                        });
                    } else {
                        fireError("Null result", null, callback);
                    }
                }

                @Override
                protected void onSinglePointError(String message, int code, Throwable e) {
                    super.onSinglePointError(message, code, e);
                    fireError(message, e, callback);
                }
            };
            // With usersPlanId 0, loadFromServer is built but never used, and the callback is
            // never called.
            if (usersPlanId != 0) {
                Log.i(TAG, "renew events from server");
                appRestService.getEventsForUserPlan(plan, loadFromServer);
            }
        } else {
            // The plan's embedded event list is used directly as the remote list.
            final Events remoteEvents = plan.getEvents().getItems();
            // The scheduler is started here only when popups are enabled.
            if (EventManager.getInstance().isShowPopups()) {
                startSchedulerServiceDelayed();
            }
            getEventsForPlan(plan, new EventsCallback() {
                @Override
                public void onLoaded(List<Event> localEvents) {
                    handleEventsEdited(usersPlanId, localEvents, remoteEvents, callback);
                }

                @Override
                public void onError(String error, Throwable e) {
                    fireError(error, e, callback);
                }
            });
            // Saving and caching are queued right after the local list is requested; the
            // reconciliation then saves and caches the same events again once the calendar work is
            // done.
            saveEvents(remoteEvents);
            getStorage().addPlansEvents(remoteEvents);
        }
    }

    /**
     * Matches server events to local events so each keeps its calendar entry. A remote event with
     * the same id as a local one takes that local event's calendar id. An unmatched remote event
     * takes the calendar id of the first local event found among its parent ids. Local events left
     * unmatched are removed from the device calendar. Once every removal has reported back, the
     * plan's stored rows are replaced by the remote list. For example, local {1,2,3} and remote
     * {1, 4 with parents [2]} gives 1 its old calendar id and 4 the calendar id of 2, and removes
     * 3 from the calendar.
     */
    @Trace
    protected void handleEventsEdited(final long usersPlanId, List<Event> localEvents, final List<Event> remoteEvents, final EventsCallback callback) {
        Log.i(TAG, "Loaded " + localEvents.size() + " local events");
        // LinkedHashMap keeps the local order when the leftover events are walked for removal.
        final Map<Long, Event> oldEventsMap = new LinkedHashMap<>();
        final Map<Long, Event> newEventsMap = new LinkedHashMap<>();
        for (Event event : localEvents) {
            oldEventsMap.put(event.getEventId(), event);
        }
        for (Event newItem : remoteEvents) {
            long eventId = newItem.getEventId();
            boolean containsKey = oldEventsMap.containsKey(eventId);
            if (containsKey) {
                updateEvent(oldEventsMap, newItem, eventId);
            } else {
                // Recorded as new until a parent match below proves it replaces a local event.
                newEventsMap.put(eventId, newItem);
                long[] parentIds = newItem.getParentIds();
                if (parentIds != null && parentIds.length > 0) {
                    for (long parentId : parentIds) {
                        boolean containsOldEvent = oldEventsMap.containsKey(parentId);
                        if (containsOldEvent) {
                            // the new event replaces an old one listed among its parents
                            updateEvent(oldEventsMap, newItem, parentId);
                            newEventsMap.remove(eventId);
                            break;
                        }
                    }
                }
            }
        }
        // Anything still in oldEventsMap had no remote counterpart. The replacement waits until
        // each of those calendar removals has reported back.
        if (oldEventsMap.size() > 0) {
            // The instance counter is reset here because the anonymous callbacks cannot change a
            // local variable; every callback, success or failure, increments it.
            loaded = 0;
            for (Event event : oldEventsMap.values()) {
                getCalendarProvider().removeEventAsync(event, new CalendarProvider.CalendarCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        loaded++;
                        checkAdd();

                    }

                    @Override
                    public void onFailed(String error, Throwable e) {
                        // A failed removal still counts, so one failure does not stop the stored
                        // events from being replaced.
                        loaded++;
                        checkAdd();
                    }

                    // Runs the replacement once, when the count reaches the number of leftover
                    // events. The delete and save share the serial "db" queue, so the old rows are
                    // gone before the new ones are written.
                    private void checkAdd() {
                        if (loaded == oldEventsMap.size()) {
                            removeEventsForPlan(usersPlanId);
                            getStorage().addPlansEvents(remoteEvents);
                            saveEvents(remoteEvents);
                            updateEventsInCalendar(remoteEvents);
                            if (callback != null) {
                                // The callback is called directly rather than through
                                // fireEventsLoaded, on whatever thread the calendar callback uses.
                                callback.onLoaded(remoteEvents);
                            }
                        }
                    }
                });
            }
        } else {
            // With no leftover local events there is nothing to remove from the calendar, so the
            // replacement runs at once.
            removeEventsForPlan(usersPlanId);
            getStorage().addPlansEvents(remoteEvents);
            saveEvents(remoteEvents);
            updateEventsInCalendar(remoteEvents);
            if (callback != null) {
                callback.onLoaded(remoteEvents);
            }
        }
    }

    /**
     * Runs 5 seconds later on a background thread. The plan is looked up from the first event
     * only, so the list is expected to hold events of one plan. An empty list does nothing.
     */
    @Background(delay = 5000)
    protected void updateEventsInCalendar(final List<Event> newEvents) {
        if (newEvents.size() > 0) {
            final Event event = newEvents.get(0);
            getPlansProvider().getDownloadedPlan(event.getUsersPlanId(), new DBPlansProvider.PlanLoadCallback() {
                @Override
                public void onPlanLoaded(Plan plan) {
                    for (Event event : newEvents) {
                        // A non-zero calendar id means the event already has a calendar entry, so
                        // that entry is updated using the event's users-event id.
                        if (event.getCalendarEventId() != 0) {
                            getCalendarProvider().updateEventAsync(event.getUsersEventId(), new CalendarProvider.CalendarCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {

                                }

                                @Override
                                public void onFailed(String error, Throwable e) {

                                }
                            });
                        } else {
                            // Events without a calendar entry are added only when the plan is
                            // synced to a calendar; otherwise they stay off the calendar. Every
                            // calendar result is ignored.
                            if (plan != null && plan.isSyncedToCalendar()) {
                                long syncedCalendarId = plan.getSyncedCalendarId();
                                getCalendarProvider().addEventAsync(syncedCalendarId, event, new CalendarProvider.CalendarCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {

                                    }

                                    @Override
                                    public void onFailed(String error, Throwable e) {

                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(String error, Throwable e) {

                }
            });

        }
    }

    /**
     * Moves the calendar id of the local event stored under the key onto the new item, and removes
     * that key so the map ends up holding only unmatched local events. The key must be present,
     * which callers check with containsKey first.
     */
    private void updateEvent(Map<Long, Event> oldEventsMap, Event newItem, long eventId) {
        Event oldEvent = oldEventsMap.get(eventId);
        oldEventsMap.remove(eventId);
        newItem.setCalendarEventId(oldEvent.getCalendarEventId());
    }

    /**
     * With a null plan or event this returns without calling the callback. On success the server's
     * event (keeping the local calendar id) and plan replace the local ones: the event is cached
     * and saved, the plan merged through DBPlansProvider, then the caller is notified. The callback
     * is called directly, so it must not be null.
     */
    @Trace
    public void finishEvent(final Plan plan, final Event event, final EventCallback callback) {
        if (event != null && plan != null) {
            final long eventId = event.getUsersEventId();
            final long usersPlanId = plan.getUsersPlanId();
            getAppRestService().finishEvent(eventId, usersPlanId, new LocalizedErrorCallback<ResponseEntity<UpdateEventWrapper>>(getContext()) {
                @Override
                protected void onSinglePointError(String message, int code, Throwable e) {
                    super.onSinglePointError(message, code, e);
                    callback.onError(message, e);
                }

                @Override
                public void onSuccess(ResponseEntity<UpdateEventWrapper> result) {
                    super.onSuccess(result);
                    if (result != null) {
                        UpdateEventWrapper updateEventWrapper = result.getBody();
                        if (updateEventWrapper != null) {
                            Event updatedEvent = updateEventWrapper.getUserEvent();
                            if (updatedEvent != null) {
                                Plan updatedPlan = updateEventWrapper.getPlan();
                                updatedEvent.setParentPlan(updatedPlan);
                                updatedEvent.setCalendarEventId(event.getCalendarEventId());
                                updateEvent(updatedEvent);
                                // The plan merge runs through DBPlansProvider, and its outcome is
                                // only logged; the caller is notified without waiting for it.
                                updatePlan(plan, updatedPlan);
                                callback.onLoaded(updatedEvent);
                            } else {
                                callback.onError("Server return not valid object", null);
                            }
                        } else {
                            callback.onError("Server return not valid object", null);
                        }
                    } else {
                        callback.onError("Some error", null);
                    }
                }
            });
        }
    }

    /**
     * Works like finishEvent but calls the server's unfinish request: a null plan or event returns
     * without a callback. On success the server's event, keeping the local calendar id, and the
     * server's plan replace the local ones. The callback is called directly and must not be null.
     */
    @Trace
    public void unfinishEvent(final Plan plan, final Event event, final EventCallback callback) {
        if (event != null && plan != null) {
            final long eventId = event.getUsersEventId();
            final long usersPlanId = plan.getUsersPlanId();
            getAppRestService().unfinishEvent(eventId, usersPlanId, new LocalizedErrorCallback<ResponseEntity<UpdateEventWrapper>>(getContext()) {
                @Override
                protected void onSinglePointError(String message, int code, Throwable e) {
                    super.onSinglePointError(message, code, e);
                    callback.onError(message, e);
                }

                @Override
                public void onSuccess(ResponseEntity<UpdateEventWrapper> result) {
                    super.onSuccess(result);
                    if (result != null) {
                        UpdateEventWrapper updateEventWrapper = result.getBody();
                        if (updateEventWrapper != null) {
                            Event updatedEvent = updateEventWrapper.getUserEvent();
                            if (updatedEvent != null) {
                                Plan updatedPlan = updateEventWrapper.getPlan();
                                updatedEvent.setParentPlan(updatedPlan);
                                updatedEvent.setCalendarEventId(event.getCalendarEventId());
                                updateEvent(updatedEvent);
                                updatePlan(plan, updatedPlan);
                                callback.onLoaded(updatedEvent);
                            } else {
                                callback.onError("Server return not valid object", null);
                            }
                        } else {
                            callback.onError("Server return not valid object", null);
                        }
                    } else {
                        callback.onError("Some error", null);
                    }
                }
            });
        }
    }

    /**
     * Changes local state first: the event is flagged, its calendar entry removed, the row marked
     * dismissed, and the caller notified before the server is asked. A later server error then
     * reaches the same callback, after onLoaded has already been called. A null event does
     * nothing.
     */
    @Trace
    public void dismissEvent(final Event event, final EventCallback callback) {
        if (event != null) {
            final long eventId = event.getUsersEventId();
            event.setDismissed(true);
            getCalendarProvider().removeEventAsync(event, null);
            markAsDismissed(event);
            callback.onLoaded(event);

            LocalizedErrorCallback<ResponseEntity<Object>> errorCallback = new LocalizedErrorCallback<ResponseEntity<Object>>(getContext()) {
                int tries = 0;

                @Override
                protected void onSinglePointError(String message, int code, Throwable e) {
                    super.onSinglePointError(message, code, e);
                    callback.onError(message, e);
                }

                @Override
                public void onSuccess(ResponseEntity<Object> result) {
                    super.onSuccess(result);
                    // After the server confirms, the cached copy, which may be a different object
                    // from the passed event, is flagged and saved as well.
                    getEvent(eventId, new EventCallback() {
                        @Override
                        public void onLoaded(Event result) {
                            if (result != null) {
                                result.setDismissed(true);
                            }
                            updateEvent(result);
                        }

                        @Override
                        public void onError(String error, Throwable e) {
                            Log.d("Dismiss error = " + error);
                        }
                    });
                }
            };
            getAppRestService().dismissEvent(eventId, errorCallback);
        }
    }

    /**
     * Unlike dismissEvent, nothing changes locally until the server confirms. The passed event and
     * the cached copy are then both unflagged, and the event is added again to the plan's calendar
     * when the plan is synced to one.
     */
    @Trace
    public void undismissEvent(final Event event, final EventCallback callback) {
        if (event != null) {
            final long eventId = event.getUsersEventId();
            getAppRestService().undismissEvent(eventId, new LocalizedErrorCallback<ResponseEntity<Object>>(getContext()) {
                @Override
                protected void onSinglePointError(String message, int code, Throwable e) {
                    super.onSinglePointError(message, code, e);
                    callback.onError(message, e);
                }

                @Override
                public void onSuccess(ResponseEntity<Object> result) {
                    super.onSuccess(result);
                    event.setDismissed(false);
                    saveEvent(event);
                    getPlansProvider().getDownloadedPlan(event.getUsersPlanId(), new DBPlansProvider.PlanLoadCallback() {
                        @Override
                        public void onPlanLoaded(Plan plan) {
                            if (plan != null && plan.isSyncedToCalendar()) {
                                getCalendarProvider().addEventAsync(plan.getSyncedCalendarId(), event, null);
                            }
                        }

                        @Override
                        public void onError(String error, Throwable e) {
                            Log.w(TAG, "Can load plan for get plan calendar id. " + error);
                        }
                    });
                    // The caller is notified without waiting for the plan lookup and calendar add
                    // above.
                    callback.onLoaded(event);
                    // The cached copy, which may be a different object from the passed event, is
                    // unflagged and saved too.
                    getEvent(eventId, new EventCallback() {
                        @Override
                        public void onLoaded(Event result) {
                            result.setDismissed(false);
                            updateEvent(result);
                        }

                        @Override
                        public void onError(String error, Throwable e) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the new start time to the server. Only after it confirms are the snooze state cleared,
     * the start date set, the row saved and the calendar entry updated 5 seconds later. A null
     * event is reported through onError right away, so the callback must not be null.
     */
    @Trace
    public void moveEvent(final Event currentEvent, DateTime movedTo, final EventCallback callback) {
        if (currentEvent != null) {
            // The wall-clock fields are kept and the zone is replaced with UTC, not converted:
            // 09:00 at +03:00 becomes 09:00 UTC, not 06:00 UTC.
            final DateTime dtInUtc = movedTo.withZoneRetainFields(DateTimeZone.UTC);
            getAppRestService().moveEvent(currentEvent.getUsersEventId(), currentEvent.getUsersPlanId(), dtInUtc, new LocalizedErrorCallback<ResponseEntity<Object>>(getContext()) {
                @Override
                protected void onSinglePointError(String message, int code, Throwable e) {
                    super.onSinglePointError(message, code, e);
                    callback.onError(message, e);
                }

                @Override
                public void onSuccess(ResponseEntity<Object> result) {
                    super.onSuccess(result);
                    currentEvent.setSnoozed(false);
                    currentEvent.setStartDate(dtInUtc);
                    currentEvent.setSnoozedTo(null);
                    callback.onLoaded(currentEvent);
                    saveEvent(currentEvent);
                    fireUpdateEventInCalendar(currentEvent);
                }
            });
        } else {
            callback.onError("Null object", null);
        }
    }

    /**
     * Runs 5 seconds later on a background thread. It updates the calendar entry by the
     * users-event id, and the outcome is only logged.
     */
    @Background(delay = 5000)
    protected void fireUpdateEventInCalendar(Event currentEvent) {
        getCalendarProvider().updateEventAsync(currentEvent.getUsersEventId(), new CalendarProvider.CalendarCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i(TAG, "Event updated in calendar success");
            }

            @Override
            public void onFailed(String error, Throwable e) {
                Log.i(TAG, "Event updated in calendar failed " + error, e);
            }
        });
    }

    @Background(delay = Constants.START_SERVICE_DELAY)
    protected void startSchedulerServiceDelayed() {
        // Uses the generated intent builder for SchedulerService; the start is delayed by
        // Constants.START_SERVICE_DELAY through the @Background annotation.
        SchedulerService_.intent(getContext()).start();
    }

    @Trace
    public void getEventsForPlan(Plan plan, boolean renew, final EventsCallback callback) {
        // A null plan is reported through the callback instead of throwing.
        if (plan == null) {
            fireError("Plan can't be null", null, callback);
        } else {
            getEventsForPlan(plan.getUsersPlanId(), plan.getPlanId(), renew, callback);
        }
    }

    /**
     * The cache answers on the UI thread when it holds the event; otherwise the database is read
     * on a background thread.
     */
    @Trace
    public void getEvent(long eventId, EventCallback callback) {
        MemoryStorage storage = getStorage();
        if (storage.containsEvent(eventId)) {
            fireEventLoaded(storage.getEvent(eventId), callback);
        } else {
            loadEventFromDb(eventId, callback);
        }
    }

    /**
     * ORMLite's queryForId returns null for a missing row, so an unknown id throws a
     * NullPointerException on the next line, which is caught and reported as "couldn't load
     * event". The parent plan may be null when its row is missing.
     */
    @Background
    protected void loadEventFromDb(long eventId, EventCallback callback) {
        try {
            PlanDao planDao = getDatabaseHelper().getPlanDao();
            Event event = getEventsDao().queryForId(eventId);
            Plan plan = planDao.queryForId(event.getUsersPlanId());
            event.setParentPlan(plan);
            fireEventLoaded(event, callback);
        } catch (SQLException e) {
           Log.e(TAG, "can't load event for alert", e);
           fireError(e.getMessage(), e, callback);
        } catch(NullPointerException e) {
            fireError("couldn't load event", e, callback);
        }
    }

    /**
     * Uses the DAO's notify query for the given moment and hands the list to the callback on the
     * UI thread; SQL errors go to onError.
     */
    @Background
    public void getEventsForAlert(DateTime now, EventsCallback callback) {
        try {
            EventDao eventsDao = getEventsDao();
            List<Event> events = eventsDao.queryForNotifyEvents(now);
            fireEventsLoaded(events, callback);
        } catch (SQLException e) {
            Log.e(TAG, "can't load events for alert");
            fireError(e.getMessage(), e, callback);
        }
    }

    /**
     * Hands the single result of the DAO's next-schedule query to the callback on the UI thread;
     * SQL errors go to onError.
     */
    @Background
    public void getEventsForSchedule(DateTime now, EventCallback callback) {
        try {
            EventDao eventsDao = getEventsDao();
            Event event = eventsDao.queryForNextSchedule(now);
            fireEventLoaded(event, callback);
        } catch (SQLException e) {
            Log.e(TAG, "can't load events for alert");
            fireError(e.getMessage(), e, callback);
        }
    }

    /**
     * Updates only the database row for this event object; the cache is not changed, and errors
     * are only logged.
     */
    @Background
    @Trace
    public void markAsDismissed(Event event) {
        try {
            EventDao eventsDao = getEventsDao();
            eventsDao.markEventAsDismissed(event);

        } catch (SQLException e) {
            Log.e(TAG, "can't update event in db", e);
        }
    }

    /**
     * Same as the object overload, but the row is found by its id.
     */
    @Background
    @Trace
    public void markAsDismissed(long eventId) {
        try {
            EventDao eventsDao = getEventsDao();
            eventsDao.markEventAsDismissed(eventId);

        } catch (SQLException e) {
            Log.e(TAG, "can't update event in db", e);
        }
    }

    /**
     * Runs on its own serial "clearing" queue and empties the whole event table. The memory cache
     * is cleared only when the table clear succeeds.
     */
    @Background(serial = "clearing")
    public void clearCache() {
        try {
            EventDao eventsDao = getEventsDao();
            TableUtils.clearTable(eventsDao.getConnectionSource(), eventsDao.getDataClass());
            clearMemoryCache();
        } catch (SQLException e) {
            Log.e(TAG, "can't clear db", e);
        }
    }

    /**
     * Clears memory only; stored rows remain, so later reads fall back to the database.
     */
    @Trace
    public void clearMemoryCache() {
        getStorage().clearMemoryCache();
    }

    private DatabaseHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = DatabaseHelper.getHelper(getContext());
        }
        return mDatabaseHelper;
    }

    private FeaturedDatabaseHelper getFeaturedDatabaseHelper() {
        if (mFeaturedDatabaseHelper == null) {
            mFeaturedDatabaseHelper = FeaturedDatabaseHelper.getHelper(getContext());
        }
        return mFeaturedDatabaseHelper;
    }


    public CalendarProvider getCalendarProvider() {
        return mCalendarProvider;
    }

    private Context getContext() {
        return mContext;
    }

    private AppRestService getAppRestService() {
        return mAppRestService;
    }

    private CommonPreferencesHelper getCommonPreferencesHelper() {
        return mCommonPreferencesHelper;
    }

    /**
     * Created once and then reused; a failure to create it reaches the caller as SQLException.
     */
    private EventDao getEventsDao() throws SQLException {
        if (mEventDao == null) {
            mEventDao = getDatabaseHelper().getEventDao();
        }
        return mEventDao;
    }

    private EventDao getFeaturedEventsDao() throws SQLException {
        if (mFeaturedEventDao == null) {
            mFeaturedEventDao = getFeaturedDatabaseHelper().getEventDao();
        }
        return mFeaturedEventDao;
    }

    /**
     * Creates or updates each row by its id. A SQLException ends the loop, so items after the
     * failing one are not saved.
     */
    @Background(serial = "db")
    @Trace
    protected void saveEvents(Iterable<Event> items) {
        try {
            EventDao eventsDao = getEventsDao();
            for (Event item : items) {
                eventsDao.createOrUpdate(item);
            }
        } catch (SQLException e) {
            Log.w(TAG, "Can't save events list", e);
        }
    }

    /**
     * Besides returning the rows, it fills the memory cache for the plan, which later non-renew
     * reads of getEventsForPlan rely on.
     */
    @Background
    @Trace
    public void loadEventsForPlan(long userPlanId, EventsCallback eventsCallback) {
        try {
            EventDao eventsDao = getEventsDao();
            List<Event> events = eventsDao.queryForUserPlanId(userPlanId);
            getStorage().addPlansEvents(events);
            fireEventsLoaded(events, eventsCallback);
        } catch (SQLException e) {
            Log.e(TAG, "can't read events from db", e);
            fireError("Can't load", e, eventsCallback);
        }
    }

    /**
     * Mirrors loadEventsForPlan but reads the featured database and fills the featured part of the
     * cache.
     */
    @Background
    protected void loadFeaturedEventsForPlan(long featuredPlanId, EventsCallback eventsCallback) {
        try {
            EventDao eventsDao = getFeaturedEventsDao();
            List<Event> events = eventsDao.queryForUserPlanId(featuredPlanId);
            getStorage().addFeaturedPlansEvents(events);
            fireEventsLoaded(events, eventsCallback);
        } catch (SQLException e) {
            Log.e(TAG, "can't read events from db", e);
            fireError("Can't load", e, eventsCallback);
        }
    }

    /**
     * The id is set on the object at once; the save runs in the background and also restarts the
     * scheduler.
     */
    @Trace
    public void addCalendarEventId(Event event, long id) {
        event.setCalendarEventId(id);
        saveEvent(event);
    }

    /**
     * Each successful save also schedules a scheduler service start. A null event is only logged.
     */
    @Background
    protected void saveEvent(Event currentEvent) {
        if (currentEvent != null) {
            try {
                EventDao eventsDao = getEventsDao();
                eventsDao.createOrUpdate(currentEvent);
                startSchedulerServiceDelayed();
            } catch (SQLException e) {
                Log.e(TAG, "can't read events from db", e);
            }
        } else {
            Log.e(TAG, "SaveEvent null event");
        }

    }

    /**
     * Looked up through the generated singleton accessor on every call instead of being injected
     * as a field.
     */
    protected DBPlansProvider getPlansProvider() {
        return DBPlansProvider_.getInstance_(getContext());
    }

    /**
     * The merge result is only logged; callers of this method never learn whether it failed.
     */
    private void updatePlan(final Plan originalCopy, final Plan updatedPlan) {
        DBPlansProvider plansProvider = getPlansProvider();
        plansProvider.updatePlan(originalCopy, updatedPlan, new DBPlansProvider.PlanLoadCallback() {
            @Override
            public void onPlanLoaded(Plan plan) {
                Log.i(TAG, "Plan updated");
            }

            @Override
            public void onError(String error, Throwable e) {
                Log.e(TAG, "Can't update plan");
            }
        });
    }

    /**
     * Updates the memory cache first, then queues the database write.
     */
    private void updateEvent(Event event) {
        getStorage().updateEvent(event);
        saveEvent(event);
    }


    /**
     * These helpers allow a null callback and always deliver on the UI thread, whichever thread
     * called them.
     */
    @UiThread
    protected void fireEventsLoaded(List<Event> events, EventsCallback callback) {
        if (callback != null) {
            callback.onLoaded(events);
        }
    }

    @UiThread
    protected void fireEventLoaded(Event event, EventCallback callback) {
        if (callback != null) {
            callback.onLoaded(event);
        }
    }

    @UiThread
    protected void fireError(String message, Throwable e, EventsCallback callback) {
        if (callback != null) {
            callback.onError(message, e);
        }
    }

    @UiThread
    protected void fireError(String message, Throwable e, EventCallback callback) {
        if (callback != null) {
            callback.onError(message, e);
        }
    }

    /**
     * Count of finished calendar removals for handleEventsEdited; because this is a singleton
     * field, every call of that method uses the same counter.
     */
    private int loaded = 0 ;

    /**
     * Callback for operations that yield one event.
     */
    public interface EventCallback {
        void onError(String error, Throwable e);

        void onLoaded(Event event);
    }

    /**
     * Callback for operations that yield a list of events.
     */
    public interface EventsCallback {
        void onError(String error, Throwable e);

        void onLoaded(List<Event> events);
    }

}
