/*
 * Checks DBEventsProvider's finish, unfinish, dismiss and move calls on demo's plan 1 after a full
 * sync. Each change must show in the local database, in the plan's done count and, through a
 * separate REST client, on the server. Every call reports through done(), which records into
 * heard, so the final check also proves that none of the four reported an error.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.syvatro.ezdo.Steps.client;
import static com.syvatro.ezdo.Steps.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventChangesTest {

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void finishingUnfinishingDismissingAndMovingChangeTheStoredEventAndPlan() throws Exception {
        host.signIn("demo", "demo123");
        DBPlansProvider plans = DBPlansProvider_.getInstance_(app);
        plans.updateFromServer(null);
        host.settle();
        DBEventsProvider events = DBEventsProvider_.getInstance_(app);
        Plan plan = plan(1);
        long id = plan.getUsersPlanId();
        // The plan is marked synced and its second event is given calendar id 55 first, so the
        // checks after finishing show that both survive the change.
        plans.markPlanAsSynced(id, 7);
        events.addCalendarEventId(storedEvents(id).get(1), 55);
        host.settle();

        events.finishEvent(plan, storedEvents(id).get(1), done());
        host.settle();
        assertTrue(storedEvents(id).get(1).isFinished());
        assertEquals(55, storedEvents(id).get(1).getCalendarEventId());
        // Finishing the second event raises the done count from 1 to 2; unfinishing it below takes
        // the count back to 1.
        assertEquals(2, plan(1).getDoneEventsCount());
        assertTrue(plan(1).isSyncedToCalendar());

        events.unfinishEvent(plan, storedEvents(id).get(1), done());
        host.settle();
        assertFalse(storedEvents(id).get(1).isFinished());
        assertEquals(1, plan(1).getDoneEventsCount());

        events.dismissEvent(storedEvents(id).get(2), done());
        host.settle();
        assertTrue(storedEvents(id).get(2).isDismissed());

        // Two days ahead at 18:15 local time; both sides are compared as LocalDateTime, so only
        // the wall-clock date and time must match, not the zone.
        DateTime movedTo = new LocalDate().plusDays(2).toDateTime(new LocalTime(18, 15));
        events.moveEvent(storedEvents(id).get(3), movedTo, done());
        host.settle();
        assertEquals(movedTo.toLocalDateTime(), storedEvents(id).get(3).getStartDateChecked().toLocalDateTime());

        // The server copy has the events unfinished, dismissed and moved, matching each local
        // change.
        List<Event> remote = client().getUserEventsForPlan(id).getBody().getItems();
        assertFalse(remote.get(1).isFinished());
        assertTrue(remote.get(2).isDismissed());
        assertEquals(movedTo.toLocalDateTime(), remote.get(3).getStartDateChecked().toLocalDateTime());
        assertEquals("[loaded, loaded, loaded, loaded]", heard.toString());
    }

    private DBEventsProvider.EventCallback done() {
        return new DBEventsProvider.EventCallback() {
            public void onError(String error, Throwable e) {
                heard.add(error);
            }

            public void onLoaded(Event event) {
                heard.add("loaded");
            }
        };
    }

    private Plan plan(long planId) throws Exception {
        // Looks up by the PlanId column and takes the first match, so a missing plan fails with an
        // index error.
        return DatabaseHelper.getHelper(app).getPlanDao().queryForEq("PlanId", planId).get(0);
    }
}
