/*
 * Checks the event details screen under Robolectric by opening an event of plan one through the
 * plan's list and then clicking views on its About tab. Tests that depend on the event's state pin
 * Joda's clock to 07:32 today. tearDown restores the system clock before closing the host, so a
 * fixed time never carries into the next test. After each click, host.settle lets the app's
 * pending work run before the assertions read the event state, screen texts or toasts.
 */
package com.syvatro.ezdo.activity;

import android.os.Looper;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.AddCommentFragment;
import com.syvatro.ezdo.fragment.MoveEventFragment;
import com.syvatro.ezdo.fragment.VideoFragment;
import com.syvatro.ezdo.model.Event;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.syvatro.ezdo.Steps.events;
import static com.syvatro.ezdo.Steps.openPlanOne;
import static com.syvatro.ezdo.Steps.sharedText;
import static com.syvatro.ezdo.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        host.close();
    }

    @Test
    public void dueEventIsPutOffSnoozedDismissedMovedAndShared() {
        // At 07:32 event 1 is Ready. The snooze below moves it 15 minutes on, to 07:47, and the
        // screen then shows its 10-minute span as 07:47 - 07:57.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(7, 32, 0, 0).getMillis());
        EventDetailsActivity a = openEvent(1);
        Fragment about = a.getAboutTabFragment();
        assertEquals(Event.State.Ready, a.getEvent().getState());
        assertTrue(AppHost.texts(a).contains("Can't do it now"));
        // The picture may land in the cache only later, so pictureLoaded polls for it instead of
        // checking once.
        assertTrue(pictureLoaded("/img/event-hips.png"));

        about.getView().findViewById(R.id.dismiss_popup_btn).performClick();
        host.settle();
        ((DialogFragment) about.getChildFragmentManager().findFragmentByTag("dismiss")).getView()
                .findViewById(R.id.snooze).performClick();
        host.settle();
        assertEquals("Snoozed until 07:47", ShadowToast.getTextOfLatestToast());
        assertEquals(Event.State.InFuture, a.getEvent().getState());
        assertTrue(AppHost.texts(a).contains("07:47 - 07:57"));

        // The same dismiss button toggles: the first click marks the event dismissed and the
        // second clears it again.
        about.getView().findViewById(R.id.dismiss).performClick();
        host.settle();
        assertTrue(AppHost.texts(a).contains("Dismissed"));
        about.getView().findViewById(R.id.dismiss).performClick();
        host.settle();
        assertFalse(AppHost.texts(a).contains("Dismissed"));
        assertFalse(a.getEvent().isDismissed());

        about.getView().findViewById(R.id.calendar).performClick();
        host.settle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("move") instanceof MoveEventFragment);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("move")).dismiss();

        about.getView().findViewById(R.id.share).performClick();
        // The shared link names plan 1, event 102 (row 1) and user 1.
        assertTrue(sharedText().contains("/plan/details/1?eventId=102&userId=1"));
    }

    @Test
    public void dueEventIsDoneByItsButtonWhichAsksForACommentAndUndoneByItAgain() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(7, 32, 0, 0).getMillis());
        EventDetailsActivity a = openEvent(1);
        View status = a.getAboutTabFragment().getView().findViewById(R.id.status);
        status.performClick();
        host.settle();
        assertEquals(Event.State.Done, a.getEvent().getState());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("comment") instanceof AddCommentFragment);
        assertTrue(status.isShown());
        status.performClick();
        host.settle();
        assertEquals(Event.State.Ready, a.getEvent().getState());

        // done again, and the user leaves before the server answers
        synchronized (host.server) {
            // These steps run while this thread holds the server object's monitor, and
            // settle(false) is called inside that block.
            status.performClick();
            a.onBackPressed();
            host.settle(false);
        }
        // Once the monitor is released, settle lets the held work finish; the plan screen must
        // then be on top.
        assertEquals(PlanDetailsActivity_.class, host.settle().getClass());
    }

    @Test
    public void dueEventIsDoneAfterAFifthOfItsDuration() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(7, 32, 0, 0).getMillis());
        EventDetailsActivity a = openEvent(1);
        // At 119 seconds after opening, the event is still Ready. One more second makes 120
        // seconds, a fifth of its 10 minutes, and the event turns Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        host.settle();
        assertEquals(Event.State.Ready, a.getEvent().getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
        assertEquals(Event.State.Done, a.getEvent().getState());
        assertTrue(AppHost.texts(a).contains("Done"));
        // Done by elapsed time, unlike done by the status button, opens no comment dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("comment"));
    }

    @Test
    public void videoEventCuesItsVideoAndGoesUpToItsPlan() {
        EventDetailsActivity a = openEvent(0);
        VideoFragment video = (VideoFragment) a.getSupportFragmentManager().findFragmentById(R.id.videoHolder);
        assertTrue(video.getYouTubePlayerFragment().isAdded());

        a.getHeader().findViewById(R.id.back).performClick();
        host.settle();
        // The header's back leaves three activities, with the details of plan 1 second in the
        // list.
        assertEquals(3, host.activities().size());
        assertEquals(1, ((PlanDetailsActivity) host.activities().get(1)).getPlan().getPlanId());
    }

    /**
     * Polls the image loader's memory cache up to 100 times, 50 ms apart (about 5 seconds), for
     * any key containing path. Between tries it idles the main looper so queued callbacks can run.
     * An interrupted sleep fails the test with an AssertionError, and running out of tries returns
     * false.
     */
    private static boolean pictureLoaded(String path) {
        for (int i = 0; i < 100; i++) {
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                if (key.contains(path)) {
                    return true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /**
     * Opens plan one and taps the row at position in its events list; the cast holds only if that
     * tap opens event details.
     */
    private EventDetailsActivity openEvent(int position) {
        return (EventDetailsActivity) tap(host, events(openPlanOne(host)), position);
    }
}
