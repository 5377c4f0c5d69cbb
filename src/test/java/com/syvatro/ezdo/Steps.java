package com.syvatro.ezdo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.syvatro.ezdo.activity.SplashActivity;
import com.syvatro.ezdo.activity.AddFriendActivity_;
import com.syvatro.ezdo.activity.MyPlansActivity;
import com.syvatro.ezdo.activity.PlanDetailsActivity;
import com.syvatro.ezdo.db.DatabaseHelper;
import com.syvatro.ezdo.fragment.EventsListFragment;
import com.syvatro.ezdo.fragment.MyPlanListFragment;
import com.syvatro.ezdo.manager.AudioManager;
import com.syvatro.ezdo.manager.AudioManager_;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.RestClient_;
import com.syvatro.ezdo.net.TokenAuthInterceptor_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.springframework.http.client.ClientHttpRequestInterceptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps that several tests share: links, lists, rows and dialogs as the app shows them, and what it keeps. */
public class Steps {

    /** The intent that Android delivers for a link: resolved through the manifest's filters. */
    public static Intent link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(info.packageName, info.name);
    }

    /** The first activity of a type that the host holds. */
    /** Goes through the first-run splash's pages to its end, which closes it. */
    public static Activity closeSplash(AppHost host) {
        SplashActivity splash = (SplashActivity) host.top();
        for (int page = 0; page < 3; page++) {
            splash.nextPage();
        }
        return host.settle();
    }

    public static <T> T find(AppHost host, Class<T> type) {
        return type.cast(host.activities().stream().filter(type::isInstance).findFirst().get());
    }

    /** The first fragment of a type that the activity holds, or one of its fragments holds. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return findIn(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T findIn(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            T found = type.isInstance(f) ? type.cast(f) : f == null ? null : findIn(f.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The content of a dialog fragment that the activity shows under a tag. */
    public static View dialog(Activity activity, String tag) {
        DialogFragment f = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog().getWindow().getDecorView();
    }

    /** Answers OK in the confirmation that a fragment asks for, and follows the app. */
    public static void confirm(AppHost host, Fragment owner) {
        host.settle();
        DialogFragment dialog = (DialogFragment) owner.getChildFragmentManager().findFragmentByTag("confirm");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** The list that a fragment shows. */
    public static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    /** Taps a row of a list, built by the list's adapter, and follows the app. */
    public static Activity tap(AppHost host, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return host.settle();
    }

    /** Taps a plan in My plans and follows the app. */
    public static Activity openMyPlan(AppHost host, long planId) {
        ListView list = list(fragment(host.top(), MyPlanListFragment.class));
        for (int i = 0; i < list.getCount(); i++) {
            if (((Plan) list.getItemAtPosition(i)).getPlanId() == planId) {
                return tap(host, list, i);
            }
        }
        throw new AssertionError("No plan " + planId + " in My plans");
    }

    /** Signs in as demo and opens plan 1 from My plans, leaving anna's friend request unanswered. */
    public static PlanDetailsActivity openPlanOne(AppHost host) {
        host.signIn("demo", "demo123");
        host.launch();
        assertEquals(AddFriendActivity_.class, openMyPlan(host, 1).getClass());
        return (PlanDetailsActivity) host.back();
    }

    /** Signs in as demo and shows the featured plans; returns their list. */
    public static ListView featuredPlans(AppHost host) {
        host.signIn("demo", "demo123");
        MyPlansActivity my = (MyPlansActivity) host.launch();
        my.getPager().setCurrentItem(1);
        host.settle();
        return list(my.getFuturedPlanListFragment());
    }

    /** A plan's events list. */
    public static ListView events(Activity planDetails) {
        return list(fragment(planDetails, EventsListFragment.class));
    }

    /** The texts of every row of a fragment's list, each row built by the list's adapter as the list would. */
    public static List<String> rows(Fragment fragment) {
        ListView list = list(fragment);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Gives stars in the rating popup that the app showed last, and follows the app. */
    public static void rate(AppHost host, int stars) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RatingBar) popup.getContentView().findViewById(R.id.ratio)).setRating(stars);
        popup.dismiss();
        host.settle();
    }

    /** The text that the last share offers. */
    public static String sharedText() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A client of the server signed in as the app's user, as on another device. */
    public static RestClient_ client() {
        RestClient_ client = new RestClient_(RuntimeEnvironment.getApplication());
        client.getRestTemplate().setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(
                TokenAuthInterceptor_.getInstance_(RuntimeEnvironment.getApplication())));
        return client;
    }

    /** A user plan's events as the app stored them, by template order. */
    public static List<Event> storedEvents(long usersPlanId) throws Exception {
        List<Event> events = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getEventDao().queryForUserPlanId(usersPlanId);
        Collections.sort(events, (a, b) -> Long.compare(a.getEventId(), b.getEventId()));
        return events;
    }

    /** The alert sound's player, or null. */
    public static MediaPlayer player() throws Exception {
        Field player = AudioManager.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(AudioManager_.getInstance_(RuntimeEnvironment.getApplication()));
    }

    /** Runs the last start of a service that the app asked for, as Android would, and follows the app. */
    public static Activity runService(AppHost host, Class<? extends Service> type) {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                intent = next;
            }
        }
        assertNotNull(type.getName(), intent);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return host.settle();
    }
}
