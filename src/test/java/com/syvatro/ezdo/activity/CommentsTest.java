/*
 * Signs in as demo and opens plan 1's details through a link carrying an eventId. It then checks
 * that the comments screen, reached from the about tab, lists the event's comments, and that a
 * comment written there or offered after marking the event done shows up first. rows flattens the
 * texts of all rows into one list, so the indexes and sizes asserted refer to texts, not rows.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.AboutTabFragment;
import com.syvatro.ezdo.fragment.CommentsListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.syvatro.ezdo.Steps.dialog;
import static com.syvatro.ezdo.Steps.fragment;
import static com.syvatro.ezdo.Steps.link;
import static com.syvatro.ezdo.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    private Activity openEvent(long eventId) {
        host.signIn("demo", "demo123");
        // The eventId query parameter picks which of plan 1's events the details screen shows, so
        // the two tests use different events.
        return host.start(link("http://content-root.example/plan/details/1?eventId=" + eventId));
    }

    /** Writes into the comment dialog that the activity shows, saves, and sees the dialog close. */
    private void writeComment(Activity activity, String text) {
        // The "comment" dialog may belong to the comments screen or to the details screen, so the
        // caller passes the activity that shows it.
        View offer = dialog(activity, "comment");
        ((EditText) offer.findViewById(R.id.text)).setText(text);
        offer.findViewById(R.id.save).performClick();
        host.settle();
        // dialog returns null once the fragment is gone or its dialog is no longer showing, so
        // this proves that saving closed it.
        assertNull(dialog(activity, "comment"));
    }

    private List<String> shownComments() {
        Activity comments = host.top();
        assertEquals(CommentsListActivity_.class, comments.getClass());
        return rows(fragment(comments, CommentsListFragment.class));
    }

    @Test
    public void aboutTabOpensTheEventsCommentsWhereTheUserAddsHisOwn() {
        Activity details = openEvent(101);
        fragment(details, AboutTabFragment.class).getView().findViewById(R.id.comment).performClick();
        Activity comments = host.settle();
        List<String> shown = shownComments();
        // containsAll checks the seeded names and comment texts without fixing their order or the
        // other texts in each row.
        assertTrue(shown.containsAll(Arrays.asList("anna", "Short and easy, a nice start.", "ben", "Felt great after this one.")));

        comments.findViewById(R.id.add_comment).performClick();
        host.settle();
        writeComment(comments, "My neck thanks me.");
        shown = shownComments();
        // Index 0 is the newest row's name and index 2 its text, so the new comment is listed
        // first.
        assertEquals(Arrays.asList("demo", "My neck thanks me."), Arrays.asList(shown.get(0), shown.get(2)));
        // The exact count of flattened texts after adding one comment, so a lost or duplicated row
        // changes it.
        assertEquals(9, shown.size());
    }

    @Test
    public void doneInTheAboutTabOffersACommentThatReachesTheEventsComments() {
        Activity details = openEvent(102);
        View about = fragment(details, AboutTabFragment.class).getView();
        // Marking the event done in the about tab opens the comment offer on the details activity
        // itself.
        about.findViewById(R.id.status).performClick();
        host.settle();
        writeComment(details, "Bent a little further today.");

        about.findViewById(R.id.comment).performClick();
        host.settle();
        // Reopening the comments from the same about tab shows the comment that was saved after
        // marking the event done, listed first.
        assertEquals(Arrays.asList("demo", "Bent a little further today."), Arrays.asList(shownComments().get(0), shownComments().get(2)));
        // The add-comment control stays visible after the user has commented.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.add_comment).getVisibility());
    }
}
