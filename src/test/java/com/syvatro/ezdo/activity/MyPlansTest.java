/*
 * Tests the My plans list and the featured list under Robolectric. The first test takes demo's
 * only plan through share, rate, stop and delete, checking each effect either in the list or on
 * the server through client(). The others read the featured plans from the server and then open or
 * share them.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Plan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syvatro.ezdo.Steps.client;
import static com.syvatro.ezdo.Steps.confirm;
import static com.syvatro.ezdo.Steps.featuredPlans;
import static com.syvatro.ezdo.Steps.link;
import static com.syvatro.ezdo.Steps.list;
import static com.syvatro.ezdo.Steps.rate;
import static com.syvatro.ezdo.Steps.sharedText;
import static com.syvatro.ezdo.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyPlansTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void myPlanRowsShowProgressAndAreSharedRatedStoppedAndDeletedUntilTheListIsEmpty() {
        host.signIn("demo", "demo123");
        MyPlansActivity a = (MyPlansActivity) host.launch();
        Fragment myPlans = a.getMyPlanListFragment();
        ListView rows = list(myPlans);
        assertEquals(1, rows.getCount());
        Plan plan = (Plan) rows.getItemAtPosition(0);
        assertEquals("Morning stretch", plan.getTitle());
        View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());

        row.findViewById(R.id.share).performClick();
        String text = sharedText();
        // The shared text is passed as the assertion message, so a failure shows it in full.
        assertTrue(text, text.contains("/plan/details/1?userId=1"));

        row.findViewById(R.id.like).performClick();
        rate(host, 5);
        // The rating is read back from the server rather than from the row.
        assertEquals(5, client().downloadPlan(1).getBody().getUserRate());

        row.findViewById(R.id.play_pause).performClick();
        // Stop and delete take effect only after confirm is run on the list fragment.
        confirm(host, myPlans);
        assertTrue(((Plan) rows.getItemAtPosition(0)).isStopped());

        // The row is looked up in the list again instead of reusing the earlier row view.
        rows.getChildAt(0).findViewById(R.id.trash).performClick();
        confirm(host, myPlans);
        assertEquals(0, rows.getCount());
        // With no plans left, the empty view shows.
        assertEquals(View.VISIBLE, myPlans.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void featuredPlansComeFromTheServerAndOpenTheirDetails() {
        ListView rows = featuredPlans(host);
        assertEquals(2, rows.getCount());
        assertEquals("Drink more water", ((Plan) rows.getItemAtPosition(0)).getTitle());
        Activity top = tap(host, rows, 0);
        assertEquals(PlanDetailsActivity_.class, top.getClass());
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("Drink more water"));
    }

    @Test
    public void sharedPlanLinkOpensThatPlanForAFriend() {
        featuredPlans(host).getChildAt(1).findViewById(R.id.share).performClick();
        String text = sharedText();
        // The shared text may have words before the link, so it is cut at the first "http".
        String shared = text.substring(text.indexOf("http"));
        // Shared before anyone signs in, the link carries userId=1.
        assertEquals("http://content-root.example/plan/details/3?userId=1", shared);

        host.signIn("anna", "anna123");
        // Signed in as anna, the same link opens plan 3 directly.
        PlanDetailsActivity details = (PlanDetailsActivity) host.start(link(shared));
        assertEquals(3, details.getPlan().getPlanId());
    }
}
