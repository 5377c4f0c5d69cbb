/*
 * Exercises DBPlansProvider.updateFromServer for demo. A first sync fills the user and featured
 * databases, and a repeat sync reports nothing changed. Changes made through a second REST client
 * acting as the same user, including a deleted plan, arrive on the next sync. The sync() helper
 * records which callback fired into heard, fails on error, and settles the host so each result is
 * in place before the databases are queried. A separate test checks that MemoryStorage replaces a
 * plan's events when a new list for that plan is added.
 */
package com.syvatro.ezdo.provider;

import android.content.Context;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.db.FeaturedDatabaseHelper;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.RestClient_;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.syvatro.ezdo.Steps.client;
import static com.syvatro.ezdo.Steps.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void fullSyncThenIncrementalOnesLandInTheDatabase() throws Exception {
        host.signIn("demo", "demo123");
        sync();
        List<Plan> plans = DatabaseHelper.getHelper(app).getPlanDao().queryForAll();
        assertEquals("[1]", planIds(plans));
        List<Event> events = storedEvents(plans.get(0).getUsersPlanId());
        assertEquals(4, events.size());
        assertTrue(events.get(0).isFinished());
        assertEquals("[2, 3]", planIds(FeaturedDatabaseHelper.getHelper(app).getPlanDao().queryForAll()));
        assertNotNull(CommonPreferencesHelper_.getInstance_(app).getLastPlanUpdate());

        sync();
        // With no change on the server, the repeat sync calls only onNothingChanged.
        assertEquals("[nothing]", heard.toString());

        // the same user on another device
        RestClient_ other = client();
        long mine = plans.get(0).getUsersPlanId();
        other.finishEvent(events.get(1).getUsersEventId(), mine);
        long started = other.startPlan(3, true).getBody().getUsersPlanId();
        sync();
        // Both lists changed, and the featured callback comes first.
        assertEquals("[featured, plans]", heard.toString());
        assertTrue(storedEvents(mine).get(1).isFinished());
        // The other device's finish of the second event takes the done count to 2, up from the one
        // event already finished at the first sync.
        assertEquals(2, DatabaseHelper.getHelper(app).getPlanDao().queryForId(mine).getDoneEventsCount());
        assertEquals(3, storedEvents(started).size());
        assertEquals("[1, 3]", planIds(DatabaseHelper.getHelper(app).getPlanDao().queryForAll()));

        other.deletePlan(started);
        sync();
        // Deleting the started plan removes it from the user's plans but leaves plan 3 among the
        // featured ones.
        assertEquals("[1]", planIds(DatabaseHelper.getHelper(app).getPlanDao().queryForAll()));
        assertEquals("[2, 3]", planIds(FeaturedDatabaseHelper.getHelper(app).getPlanDao().queryForAll()));
    }

    @Test
    public void aRefreshedPlanKeepsOnlyItsNewEventsInMemory() {
        MemoryStorage storage = MemoryStorage_.getInstance_(app);
        Event kept = event(11);
        storage.addPlansEvents(Arrays.asList(kept, event(12)));
        // Adding [11] after [11, 12] for the same plan 1 keeps 11 and drops 12, so the second list
        // replaces the first.
        storage.addPlansEvents(Collections.singletonList(kept));
        assertTrue(storage.containsEvent(11));
        assertFalse(storage.containsEvent(12));
    }

    /**
     * Sets only plan id 1 and the given usersEventId, which is enough for the containsEvent
     * checks.
     */
    private static Event event(long usersEventId) {
        Event event = new Event();
        event.setUsersPlanId(1);
        event.setUsersEventId(usersEventId);
        return event;
    }

    private void sync() {
        heard.clear();
        DBPlansProvider_.getInstance_(app).updateFromServer(new DBPlansProvider.PlansLoadCallback() {
            public void onUserPlanListChanged(List<Plan> result, boolean updating) {
                heard.add("plans");
            }

            public void onDefaultListChanged(List<Plan> result, boolean updating) {
                heard.add("featured");
            }

            public void onObjectsChanged() {
                heard.add("objects");
            }

            public void onNothingChanged(boolean updating) {
                heard.add("nothing");
            }

            public void onError(String message, Throwable t, boolean updating) {
                // Any sync error fails the test, carrying the server message and its cause.
                throw new AssertionError(message, t);
            }
        });
        host.settle();
    }

    private static String planIds(List<Plan> plans) {
        List<Long> ids = new ArrayList<>();
        for (Plan plan : plans) {
            ids.add(plan.getPlanId());
        }
        // Sorted so the result does not depend on the order in which the DAO returns rows.
        Collections.sort(ids);
        return ids.toString();
    }
}
