/*
 * Tests friend requests and the social feeds of plan 1 under Robolectric, signing in as demo or
 * anna and checking what each user sees. openPlanOneFromMyPlans drives the launch into My plans.
 * When the app shows AddFriendActivity_ in place of the plan, it returns the text of the pending
 * friend request. Feed rows are compared as flat lists: a friend's name, then that friend's
 * progress line.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.SocialEventFragment;
import com.syvatro.ezdo.fragment.SocialPlanFragment;
import com.syvatro.ezdo.net.AuthStore_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.syvatro.ezdo.Steps.dialog;
import static com.syvatro.ezdo.Steps.events;
import static com.syvatro.ezdo.Steps.fragment;
import static com.syvatro.ezdo.Steps.link;
import static com.syvatro.ezdo.Steps.openMyPlan;
import static com.syvatro.ezdo.Steps.rows;
import static com.syvatro.ezdo.Steps.tap;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens plan 1 from My plans; returns the friend request that the app then shows, if any. */
    private String openPlanOneFromMyPlans() {
        host.launch();
        Activity top = openMyPlan(host, 1);
        // Null means plan 1 opened with no request in front of it.
        return top instanceof AddFriendActivity_ ? ((TextView) dialog(top, AddFriendActivity.TAG).findViewById(R.id.message)).getText().toString() : null;
    }

    @Test
    public void acceptedRequestMakesTheFriendFollowThePlan() {
        host.signIn("demo", "demo123");
        assertEquals("anna wants to be your friend on this plan", openPlanOneFromMyPlans());
        // Accepting leads to plan details. Going back and reopening the plan then shows anna next
        // to ben in the plan feed.
        dialog(host.top(), AddFriendActivity.TAG).findViewById(R.id.accept).performClick();
        assertEquals(PlanDetailsActivity_.class, host.settle().getClass());
        host.back();

        Activity plan = openMyPlan(host, 1);
        assertEquals(PlanDetailsActivity_.class, plan.getClass());
        assertEquals(Arrays.asList("ben", "Events: 4 total, 2 done, 0 dismissed", "anna", "Events: 4 total, 1 done, 1 dismissed"),
                rows(fragment(plan, SocialPlanFragment.class)));
    }

    @Test
    public void friendsLinkOffersARequestThatReachesTheFriend() {
        host.signIn("demo", "demo123");
        // The link's userId=2 makes the app offer a friend request to that user.
        host.start(link("http://content-root.example/plan/details/1?userId=2"));
        // The offer is on the plan, under anna's own pending request.
        DialogFragment offer = (DialogFragment) ((FragmentActivity) host.activities().get(0)).getSupportFragmentManager()
                .findFragmentByTag(PlanDetailsActivity.DIALOG_SEND_REQUEST);
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());

        // Clearing the stored credentials lets the next signIn switch to anna, who must then see
        // demo's request on plan 1.
        AuthStore_.getInstance_(RuntimeEnvironment.getApplication()).clearCredentials();
        host.signIn("anna", "anna123");
        assertEquals("demo wants to be your friend on this plan", openPlanOneFromMyPlans());
    }

    @Test
    public void planAndEventFeedsShowFriendsProgress() {
        host.signIn("demo", "demo123");
        host.start(link("http://content-root.example/plan/details/1"));
        // With the request not accepted, only ben shows in the plan feed.
        Activity plan = host.back(); // leaves anna's request unanswered
        assertEquals(Arrays.asList("ben", "Events: 4 total, 2 done, 0 dismissed"), rows(fragment(plan, SocialPlanFragment.class)));

        // The feed of event row 0 lists what ben did and wrote on it.
        Activity event = tap(host, events(plan), 0);
        assertEquals(EventDetailsActivity_.class, event.getClass());
        assertEquals(Arrays.asList("ben has done this event", "ben wrote: Felt great after this one."),
                rows(fragment(event, SocialEventFragment.class)));
    }
}
