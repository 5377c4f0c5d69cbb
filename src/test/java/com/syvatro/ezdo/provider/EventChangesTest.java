package com.syvatro.ezdo.provider;

import android.content.Context;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.db.FeaturedDatabaseHelper;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.RestClient_;
import com.syvatro.ezdo.net.TokenAuthInterceptor_;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.client.ClientHttpRequestInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventChangesTest {

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        host.signIn("demo", "demo123");
        DBPlansProvider_.getInstance_(app).updateFromServer(null);
        host.settle();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void startingAFeaturedPlanStoresItWithItsUserEvents() throws Exception {
        DBPlansProvider plans = DBPlansProvider_.getInstance_(app);
        plans.startPlan(plans.getRemotePlan(2), null);
        host.settle();
        Plan started = plan(2);
        LocalDate today = new LocalDate();
        assertEquals(today, started.getStartDate().withZone(DateTimeZone.UTC).toLocalDate());
        List<LocalDateTime> starts = new ArrayList<>();
        for (Event event : events(started.getUsersPlanId())) {
            starts.add(event.getStartDateChecked().toLocalDateTime());
        }
        assertEquals(List.of(today.toLocalDateTime(new LocalTime(8, 0)), today.toLocalDateTime(new LocalTime(13, 0)),
                today.plusDays(1).toLocalDateTime(new LocalTime(16, 0))), starts);
        assertNull(FeaturedDatabaseHelper.getHelper(app).getPlanDao().queryForId(2L));
    }

    @Test
    public void finishingUnfinishingDismissingAndMovingChangeTheStoredEventAndPlan() throws Exception {
        DBPlansProvider plans = DBPlansProvider_.getInstance_(app);
        DBEventsProvider events = DBEventsProvider_.getInstance_(app);
        Plan plan = plan(1);
        long id = plan.getUsersPlanId();
        plans.markPlanAsSynced(id, 7);
        events.addCalendarEventId(events(id).get(1), 55);
        host.settle();

        events.finishEvent(plan, events(id).get(1), done());
        host.settle();
        assertTrue(events(id).get(1).isFinished());
        assertEquals(55, events(id).get(1).getCalendarEventId());
        assertEquals(2, plan(1).getDoneEventsCount());
        assertTrue(plan(1).isSyncedToCalendar());

        events.unfinishEvent(plan, events(id).get(1), done());
        host.settle();
        assertFalse(events(id).get(1).isFinished());
        assertEquals(1, plan(1).getDoneEventsCount());

        events.dismissEvent(events(id).get(2), done());
        host.settle();
        assertTrue(events(id).get(2).isDismissed());

        DateTime movedTo = new LocalDate().plusDays(2).toDateTime(new LocalTime(18, 15));
        events.moveEvent(events(id).get(3), movedTo, done());
        host.settle();
        assertEquals(movedTo.toLocalDateTime(), events(id).get(3).getStartDateChecked().toLocalDateTime());

        RestClient_ server = new RestClient_(app);
        server.getRestTemplate().setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(TokenAuthInterceptor_.getInstance_(app)));
        List<Event> remote = server.getUserEventsForPlan(id).getBody().getItems();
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
        return DatabaseHelper.getHelper(app).getPlanDao().queryForEq("PlanId", planId).get(0);
    }

    private List<Event> events(long usersPlanId) throws Exception {
        List<Event> events = DatabaseHelper.getHelper(app).getEventDao().queryForUserPlanId(usersPlanId);
        Collections.sort(events, (a, b) -> Long.compare(a.getEventId(), b.getEventId()));
        return events;
    }
}
