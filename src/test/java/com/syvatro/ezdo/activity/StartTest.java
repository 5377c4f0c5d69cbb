/*
 * Tests where the app lands at start under Robolectric: a fresh install, a signed-in user, links
 * to a plan or an event, and an install referrer broadcast. Each test first sets up the sign-in or
 * the server failure it needs. It then launches or starts a link through the host and checks the
 * top activity and its extras.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.SignInFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.syvatro.ezdo.Steps.closeSplash;
import static com.syvatro.ezdo.Steps.dialog;
import static com.syvatro.ezdo.Steps.find;
import static com.syvatro.ezdo.Steps.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost host = new AppHost();
    /**
     * The application context, used to send the referrer broadcast.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void freshInstallLandsOnSignInWithTheSplashOnTop() {
        assertEquals(SplashActivity_.class, host.launch().getClass());
        List<Intent> task = host.intents();
        // The second-last intent is for sign in, so the splash is started over it.
        assertEquals(AuthActivity_.class.getName(), task.get(task.size() - 2).getComponent().getClassName());
        Activity signIn = closeSplash(host);
        assertEquals(AuthActivity_.class, signIn.getClass());
        assertTrue(((FragmentActivity) signIn).getSupportFragmentManager()
                .findFragmentById(R.id.content) instanceof SignInFragment);
    }

    @Test
    public void signedInLandsOnMyPlans() {
        host.signIn("demo", "demo123");
        assertEquals(MyPlansActivity_.class, host.launch().getClass());
        assertEquals(1, host.activities().size());
    }

    @Test
    public void eventLinkDownloadsItsPlanAndOpensTheEvent() {
        host.signIn("demo", "demo123");
        // The link carries plan 3, event 302 and user 2; the app downloads the plan, opens the
        // event and keeps 2 as friendId.
        Activity top = host.start(link("http://content-root.example/plan/details/3?eventId=302&userId=2"));
        EventDetailsActivity details = (EventDetailsActivity) top;
        assertEquals(302, details.getEvent().getEventId());
        assertEquals(2, details.friendId);

        // the offer to befriend user 2 is skipped, and not made again when the user comes back
        ((AlertDialog) ((DialogFragment) details.getSupportFragmentManager()
                .findFragmentByTag(EventDetailsActivity.DIALOG_SEND_REQUEST)).getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Going to the comments and back must not bring the offer back.
        details.getAboutTabFragment().getView().findViewById(R.id.comment).performClick();
        assertEquals(CommentsListActivity_.class, host.settle().getClass());
        assertEquals(details, host.back());
        assertNull(dialog(details, EventDetailsActivity.DIALOG_SEND_REQUEST));
    }

    @Test
    public void planLinkOpensMyPlansWhenTheListCannotBeRefreshed() {
        host.signIn("demo", "demo123");
        // Even when the plans list can't be refreshed, a plan link ends on My plans.
        host.server.fail("/api/user/MyPlansAndEvents");
        assertEquals(MyPlansActivity_.class, host.start(link("http://content-root.example/plan/details/3")).getClass());
    }

    @Test
    public void installReferrerSignsInAndOpensItsPlanWhenTheSplashCloses() {
        // The referrer extra is URL-encoded, and settle lets the app take the broadcast before the
        // launch.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", Uri.encode("planId=1&userId=3&token=demo-token")));
        host.settle();
        host.launch();
        SplashActivity splash = find(host, SplashActivity.class);
        // Next on each of the three pages closes the splash, and the referred plan opens after
        // that.
        for (int page = 0; page < 3; page++) {
            SplashTest.pageView(splash, page, R.id.next).performClick();
        }
        host.settle();
        PlanDetailsActivity details = find(host, PlanDetailsActivity.class);
        assertEquals(1, details.plan.getPlanId());
        // friendId comes from userId=3 in the referrer.
        assertEquals(3, details.friendId);
        assertEquals(details, host.back()); // anna's friend request opens over the plan
        // After the splash has closed, it is not left in the task.
        assertFalse(host.back() instanceof SplashActivity);
    }
}
