package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Plan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Fragment list = a.getMyPlanListFragment();
        ListView rows = (ListView) list.getView().findViewById(R.id.list);
        assertEquals(1, rows.getCount());
        Plan plan = (Plan) rows.getItemAtPosition(0);
        assertEquals("Morning stretch", plan.getTitle());
        View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());

        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("/plan/details/1?userId=1"));

        row.findViewById(R.id.like).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RatingBar) popup.getContentView().findViewById(R.id.ratio)).setRating(5);
        popup.dismiss();
        host.settle();
        assertEquals(5, PlanDetailsTest.serverPlan(1).getUserRate());

        row.findViewById(R.id.play_pause).performClick();
        confirm(host, list);
        assertTrue(((Plan) rows.getItemAtPosition(0)).isStopped());

        rows.getChildAt(0).findViewById(R.id.trash).performClick();
        confirm(host, list);
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void featuredPlansComeFromTheServerAndOpenTheirDetails() {
        host.signIn("demo", "demo123");
        MyPlansActivity a = (MyPlansActivity) host.launch();
        a.getPager().setCurrentItem(1);
        host.settle();
        ListView rows = (ListView) a.getFuturedPlanListFragment().getView().findViewById(R.id.list);
        assertEquals(2, rows.getCount());
        assertEquals("Drink more water", ((Plan) rows.getItemAtPosition(0)).getTitle());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity top = host.settle();
        assertEquals(PlanDetailsActivity_.class, top.getClass());
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).contains("Drink more water"));
    }

    @Test
    public void sharedPlanLinkOpensThatPlanForAFriendWhoIsAskedToBefriendTheSender() {
        host.signIn("demo", "demo123");
        MyPlansActivity a = (MyPlansActivity) host.launch();
        a.getPager().setCurrentItem(1);
        host.settle();
        ListView rows = (ListView) a.getFuturedPlanListFragment().getView().findViewById(R.id.list);
        rows.getChildAt(1).findViewById(R.id.share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("http"));
        assertEquals("http://content-root.example/plan/details/3?userId=1", link);

        host.signIn("anna", "anna123");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo route = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        view.setClassName(route.activityInfo.packageName, route.activityInfo.name);
        PlanDetailsActivity details = (PlanDetailsActivity) host.start(view);
        assertEquals(3, details.getPlan().getPlanId());
        DialogFragment request = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("send_request");
        ((AlertDialog) request.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
    }

    static void confirm(AppHost host, Fragment owner) {
        host.settle();
        DialogFragment dialog = (DialogFragment) owner.getChildFragmentManager().findFragmentByTag("confirm");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
