/*
 * Keeps an in-memory cache of plans and events: downloaded and remote plans keyed by getPlanKey, a
 * flat map of all events keyed by getUsersEventId, per-plan event maps keyed by getUsersPlanId,
 * and featured per-plan maps keyed by getPlanId. The per-plan maps and the flat map hold the same
 * Event objects, so removals must touch both. Adding events links each one to its downloaded plan
 * only if that plan was stored first, so plans should be added before their events. Public getters
 * return unmodifiable views that still show later changes.
 */
package com.syvatro.ezdo.provider;

import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.Trace;

/**
 * Singleton scope gives one shared instance, obtained through MemoryStorage_.getInstance_.
 */
@EBean(scope = EBean.Scope.Singleton)
class MemoryStorage {
    private static final String TAG = MemoryStorage.class.getName();

    /**
     * Outer key is the users plan id; inner maps are keyed by users event id and share their Event
     * objects with mEvents.
     */
    private final Map<Long, Map<Long, Event>> mEventsForPlans = new LinkedHashMap<>();
    /**
     * Keyed by getPlanId and filled only by addFeaturedPlansEvents. These events are not put in
     * mEvents, and clearMemoryCache leaves this map untouched.
     */
    private final Map<Long, Map<Long, Event>> mFeaturedEventsForPlans = new LinkedHashMap<>();
    private final Map<Long, Event> mEvents = new LinkedHashMap<>();
    private final Map<Long, Plan> mDownloadedPlans = new LinkedHashMap<>();
    private final Map<Long, Plan> mRemotePlans = new LinkedHashMap<>();

    protected MemoryStorage() {
    }

    /**
     * A null map counts as size 0.
     */
    private static int getSizeSafe(Map<Long, Plan> downloadedPlans) {
        if (null == downloadedPlans) {
            return 0;
        }
        return downloadedPlans.size();
    }

    /**
     * A read-only view, not a copy: callers cannot change it, but they see later additions and
     * removals.
     */
    public Map<Long, Plan> getDownloadedPlans() {
        return Collections.unmodifiableMap(getDownloadedPlansImpl());
    }

    public Map<Long, Plan> getRemotePlans() {
        return Collections.unmodifiableMap(getRemotePlansImpl());
    }

    public Map<Long, Map<Long, Event>> getEventsForPlans() {
        return Collections.unmodifiableMap(getEventsForPlansImpl());
    }

    /**
     * Returns null when no remote plan has that id.
     */
    public Plan getRemotePlan(long planId) {
        Map<Long, Plan> remotePlansImpl = getRemotePlansImpl();
        return remotePlansImpl.get(planId);
    }

    public Map<Long, Event> getEvents() {
        return Collections.unmodifiableMap(getEventsImpl());
    }

    public boolean containsDownloadedPlan(long userPlanId) {
        return getDownloadedPlansImpl().containsKey(userPlanId);
    }

    public boolean containsEvent(long eventId) {
        return getEventsImpl().containsKey(eventId);
    }

    public Event getEvent(long eventId) {
        return getEventsImpl().get(eventId);
    }

    public Plan getDownloadedPlan(long userPlanId) {
        return getDownloadedPlansImpl().get(userPlanId);
    }

    public Plan removeRemotePlan(long planId) {
        return getRemotePlansImpl().remove(planId);
    }

    public Plan removeDownloadedPlan(long userPlanId) {
        return getDownloadedPlansImpl().remove(userPlanId);
    }

    /**
     * Uses getPlanKey, the same key the add methods insert under.
     */
    public Plan removeDownloadedPlan(Plan plan) {
        return removeDownloadedPlan(plan.getPlanKey());
    }

    public void removeListFromDownloadedPlans(Iterable<Plan> source) {
        for (Plan plan : source) {
            removeDownloadedPlan(plan);
        }
    }

    /**
     * Copies the values into a new list sorted by Plan's natural order, so later changes to the
     * map do not affect the returned list.
     */
    @Trace
    public List<Plan> getDownloadedPlansList() {
        Map<Long, Plan> downloadedPlans = getDownloadedPlansImpl();
        int size = getSizeSafe(downloadedPlans);
        List<Plan> result = new ArrayList<>(size);
        if (downloadedPlans != null) {
            result.addAll(downloadedPlans.values());
        }
        Collections.sort(result);
        return Collections.unmodifiableList(result);
    }

    @Trace
    public List<Plan> getPromotedPlanList() {
        Map<Long, Plan> promotedPlans = getRemotePlansImpl();
        int size = getSizeSafe(promotedPlans);
        List<Plan> result = new ArrayList<>(size);
        if (promotedPlans != null) {
            result.addAll(promotedPlans.values());
        }
        Collections.sort(result);
        return Collections.unmodifiableList(result);
    }

    /**
     * Clears the remote plans first, so a null list leaves the remote map empty.
     */
    @Trace
    public void resetDefaultPlans(List<Plan> news) {
        getRemotePlansImpl().clear();
        if (news != null) {
            addRemotePlans(news);
        }
    }

    /**
     * A later plan with a key already present replaces the earlier one but keeps its position. For
     * keys 5, 7, 5, the map holds two entries: the second plan 5 in first place, then plan 7.
     */
    @Trace
    public void addRemotePlans(List<Plan> news) {
        if (news != null) {
            Map<Long, Plan> remotePlans = getRemotePlansImpl();
            for (Plan plan : news) {
                remotePlans.put(plan.getPlanKey(), plan);
            }
        } else {
            Log.i(TAG, "addRemotePlans: Tried add null plans list");
        }
    }

    @Trace
    public void addDownloadedPlans(List<Plan> downloadedPlans) {
        if (downloadedPlans != null) {
            Map<Long, Plan> userPlans = getDownloadedPlansImpl();
            for (Plan plan : downloadedPlans) {
                userPlans.put(plan.getPlanKey(), plan);
            }
        } else {
            Log.i(TAG, "addDownloadedPlans: Tried add null plans list");
        }
    }

    @Trace
    public void addPlanToDownloaded(Plan plan) {
        Map<Long, Plan> plans = getDownloadedPlansImpl();
        plans.put(plan.getPlanKey(), plan);
    }

    @Trace
    public void removeEventsForPlan(long planId) {
        //Removing events for plan
        getEventsForPlansImpl().remove(planId);

        //Removing events form collection of all events
        Map<Long, Event> allEvents = getEventsImpl();
        //Getting all values reference to remove events with selection
        Collection<Event> allEventsValuesReference = allEvents.values();
        // The values view is walked with an explicit iterator so that it.remove() can delete
        // entries from mEvents while iterating. Removing through the map inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<Event> it = allEventsValuesReference.iterator(); it.hasNext(); ) {
            Event event = it.next();
            if (event.getUsersPlanId() == planId) {
                it.remove();
            }
        }
    }

    /**
     * Unlike addToEventsMap, this does not create a per-plan map; if the plan has none, the event
     * goes into mEvents only.
     */
    @Trace
    public void updateEvent(Event e) {
        addToEventsMapAlt(e);
    }

    /**
     * The featured event maps are not cleared here.
     */
    @Trace
    public void clearMemoryCache() {
        getDownloadedPlansImpl().clear();
        getRemotePlansImpl().clear();
        getEventsImpl().clear();
        getEventsForPlansImpl().clear();
    }

    /**
     * Asking for an unknown plan id adds an empty map for it and returns that map.
     */
    @Trace
    public Map<Long, Event> getEventsMapForPlan(long planId) {
        Map<Long, Event> eventsMapForPlanImpl = getEventsMapForPlanImpl(planId);
        Log.d("events size is " + eventsMapForPlanImpl.size());
        return Collections.unmodifiableMap(eventsMapForPlanImpl);
    }

    @Override
    public String toString() {
        return "MemoryStorage{" +
                "mRemotePlans size =" + mRemotePlans.size() + ", " +
                "mEventsForPlans size =" + mEventsForPlans.size() + ", " +
                "mEvents size =" + mEvents.size() + ", " +
                "mDownloadedPlans size =" + mDownloadedPlans.size() +
                "}";
    }

    private Map<Long, Plan> getDownloadedPlansImpl() {
        return mDownloadedPlans;
    }

    private Map<Long, Plan> getRemotePlansImpl() {
        return mRemotePlans;
    }

    private Map<Long, Map<Long, Event>> getEventsForPlansImpl() {
        return mEventsForPlans;
    }

    private Map<Long, Map<Long, Event>> getFeaturedEventsForPlansImpl() {
        return mFeaturedEventsForPlans;
    }

    private Map<Long, Event> getEventsImpl() {
        return mEvents;
    }

    /**
     * Two passes: first every plan named in the list loses its old events, in both its own map and
     * mEvents, then all events are added. Clearing and adding in one loop would wipe events added
     * earlier in the same call. For example, with events A and B for plan 3, pass one clears plan
     * 3 twice and pass two adds both.
     */
    @Trace
    protected void addPlansEvents(List<Event> events) {
        if (events != null) {
            for (Event event : events) {
                long planId = event.getUsersPlanId();
                //Clearing old events for plan, here and in the collection of all events
                Map<Long, Event> eventsMap = getEventsMapForPlanImpl(planId);
                if (eventsMap != null) {
                    // Removes from mEvents only the ids present in this plan's map, then empties
                    // that map.
                    getEventsImpl().keySet().removeAll(eventsMap.keySet());
                    eventsMap.clear();
                }
            }

            //Adding new events to storage
            addToEventsMap(events);
        }
    }

    /**
     * Clears the featured per-plan maps keyed by getPlanId, then fills them with the events.
     */
    protected void addFeaturedPlansEvents(List<Event> events) {
        if (events != null) {
            for (Event event : events) {
                long planId = event.getPlanId();
                //Clearing old events for plan
                Map<Long, Event> eventsMap = getFeaturedEventsMapForPlanImpl(planId);
                if (eventsMap != null) {
                    eventsMap.clear();
                }
            }

            //Adding new events to storage
            for (Event event : events) {
                // Featured events are stored only in their per-plan map; they are not added to
                // mEvents and get no parent plan.
                addToEventsMap(getFeaturedEventsMapForPlanImpl(event.getPlanId()), event);
            }
        }
    }

    @Trace
    protected void addToEventsMap(List<Event> events) {
        if (events != null) {
            for (Event event : events) {
                addToEventsMap(event);
            }
        }
    }

    /**
     * Sets the parent plan, stores the event in mEvents, then stores it in its plan's map,
     * creating that map if it is missing.
     */
    @Trace
    protected void addToEventsMap(Event event) {
        if (event != null) {
            updateParentPlan(event);

            addToEventsMap(getEventsImpl(), event);
            long planId = event.getUsersPlanId();
            Log.d("Adding event to plan with Id " + planId);
            Map<Long, Event> map = getEventsMapForPlanImpl(planId);
            addToEventsMap(map, event);
        } else {
            Log.e(TAG, "Tried to add null event to storage");
        }
    }

    @Trace
    protected void addToEventsMapAlt(Event event) {
        if (event != null) {
            updateParentPlan(event);

            addToEventsMap(getEventsImpl(), event);
            long planId = event.getUsersPlanId();
            Log.d("Adding event to plan with Id " + planId);
            Map<Long, Map<Long, Event>> map = getEventsForPlansImpl();
            if (!map.containsKey(planId)) {
                Log.d("No plan with id " + planId + " found, events for plan empty = " + (map.isEmpty()));
            } else {
                Map<Long, Event> eventsMap = map.get(planId);
                addToEventsMap(eventsMap, event);
            }
        } else {
            Log.e(TAG, "Tried to add null event to storage");
        }
    }

    /**
     * Links the event only when a downloaded plan exists under its users plan id and that plan's
     * getPlanId is not 0; otherwise the event keeps its current parent.
     */
    private void updateParentPlan(Event event) {
        long planId = event.getUsersPlanId();
        Plan plan = getDownloadedPlan(planId);
        if (plan != null && plan.getPlanId() != 0) {
            event.setParentPlan(plan);
        }
    }

    /**
     * An event with an existing users event id replaces the stored one. A null map logs the
     * problem and drops the event.
     */
    @Trace
    protected void addToEventsMap(Map<Long, Event> eventsMap, Event event) {
        if (eventsMap != null) {
            long key = event.getUsersEventId();
            eventsMap.put(key, event);
        } else {
            Log.wtf(TAG, "Can't add to null map");
        }
    }

    /**
     * Never returns null: a missing plan gets a new empty map stored for later calls.
     */
    private Map<Long, Event> getEventsMapForPlanImpl(long planId) {
        Map<Long, Map<Long, Event>> eventsForPlans = getEventsForPlansImpl();
        if (!eventsForPlans.containsKey(planId)) {
            Log.d("No plan with id " + planId + " found, events for plan empty = " + (eventsForPlans.isEmpty()));
            eventsForPlans.put(planId, new LinkedHashMap<>());
        }
        return eventsForPlans.get(planId);
    }

    /**
     * Same create-on-demand rule as getEventsMapForPlanImpl, without the log line.
     */
    private Map<Long, Event> getFeaturedEventsMapForPlanImpl(long planId) {
        Map<Long, Map<Long, Event>> eventsForPlans = getFeaturedEventsForPlansImpl();
        if (!eventsForPlans.containsKey(planId)) {
            eventsForPlans.put(planId, new LinkedHashMap<>());
        }
        return eventsForPlans.get(planId);
    }
}
