package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.EventsListFragment;
import com.syvatro.ezdo.fragment.MyPlanListFragment;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.widget.EventItem;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Steps that the comment and friend tests share: links, list rows and dialogs as the app shows them. */
class Steps {

    /** The intent that Android delivers for a link: resolved through the manifest's filters. */
    static Intent link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(info.packageName, info.name);
    }

    /** The first fragment of a type that the activity holds, or one of its fragments holds. */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            T found = type.isInstance(f) ? type.cast(f) : f == null ? null : find(f.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The content of a dialog fragment that the activity shows under a tag. */
    static View dialog(Activity activity, String tag) {
        DialogFragment f = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog().getWindow().getDecorView();
    }

    /** Taps a plan in My plans and follows the app. */
    static Activity openMyPlan(AppHost host, long planId) {
        ListView list = (ListView) fragment(host.top(), MyPlanListFragment.class).getView().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Plan) list.getItemAtPosition(i)).getPlanId() == planId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        return host.settle();
    }

    /** The texts of every row of a fragment's list, each row built by the list's adapter as the list would. */
    static List<String> rows(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** An event's row in a plan's events list, built by the list's adapter. */
    static EventItem eventRow(Activity planDetails, long eventId) {
        ListView list = (ListView) fragment(planDetails, EventsListFragment.class).getView().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof EventItem && ((EventItem) row).getEvent().getEventId() == eventId) {
                return (EventItem) row;
            }
        }
        throw new AssertionError("No row for event " + eventId);
    }
}
