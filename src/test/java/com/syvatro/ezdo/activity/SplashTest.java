/*
 * Tests the first-run splash pager under Robolectric: the next button, a swipe and back move
 * between its three pages, and the last page plays a sound. pageView reaches a page's views
 * through the pager's fragment tags, and StartTest uses it too. swipeLeft fakes a finger drag with
 * touch events.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.syvatro.ezdo.Steps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The page's
     * fragment must already exist, or findFragmentByTag returns null and this throws.
     */
    static View pageView(SplashActivity splash, int page, int id) {
        String tag = "android:switcher:" + R.id.pager + ":" + page;
        return splash.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    @Test
    public void nextSwipeAndBackMoveThroughThePagesOfTheFirstRunOnly() {
        SplashActivity splash = (SplashActivity) host.launch();
        // Back on the first page does not finish the splash; on later pages it goes one page back.
        host.back();
        assertFalse(splash.isFinishing());
        pageView(splash, 0, R.id.next).performClick();
        assertEquals(1, splash.getCurrentPage());
        swipeLeft(splash);
        assertEquals(2, splash.getCurrentPage());
        host.back();
        assertEquals(1, splash.getCurrentPage());
        pageView(splash, 1, R.id.next).performClick();
        swipeLeft(splash);
        // Moving past the last page finishes the splash and puts sign in on top.
        Activity top = host.settle();
        assertTrue(splash.isFinishing());
        assertEquals(AuthActivity_.class, top.getClass());

        // A second launch shows no splash.
        host.launch();
        assertTrue(host.activities().stream().noneMatch(a -> a instanceof SplashActivity));
    }

    @Test
    public void lastPagePlaysAndStopsTheAlert() throws Exception {
        SplashActivity splash = (SplashActivity) host.launch();
        // Two nextPage calls reach page 2, the last, where the play button is visible.
        splash.nextPage();
        splash.nextPage();
        View play = pageView(splash, 2, R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(player().isPlaying());
        play.performClick();
        // The second click stops playback, after which player() gives null.
        assertNull(player());
    }

    /**
     * Idles one second first so queued main-looper work runs before the gesture. The drag goes
     * right to left across the middle of the decor view in eight 10 ms moves. With a width of 1000
     * it goes down at 900, moves to 800, 700 and on to 100, and lifts at 100 at 90 ms.
     */
    private void swipeLeft(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = splash.getWindow().getDecorView();
        float y = root.getHeight() / 2f;
        float from = root.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        splash.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 8; step++) {
            splash.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from - step * root.getWidth() * 0.1f, y, 0));
        }
        splash.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP,
                root.getWidth() * 0.1f, y, 0));
        host.settle();
    }
}
