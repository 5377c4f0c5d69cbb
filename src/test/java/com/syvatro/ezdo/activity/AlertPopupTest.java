/*
 * Starts the alert popup on its own, with a message in the Constants.ALERT_MESSAGE extra, and
 * checks that its first text is that message and that OK finishes it. Each test gets a fresh
 * AppHost, which tearDown closes.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.content.Intent;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlertPopupTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void showsItsMessageAndClosesOnOk() {
        // The popup is the only activity started, so after OK the host is expected to hold none at
        // all.
        Activity popup = host.start(new Intent(RuntimeEnvironment.getApplication(), AlertPopupActivity.class)
                .putExtra(Constants.ALERT_MESSAGE, "Your plan starts tomorrow"));
        assertEquals("Your plan starts tomorrow", AppHost.texts(popup).get(0));
        popup.findViewById(R.id.alert_ok_button).performClick();
        host.settle();
        // Finishing is checked on the popup object itself because, once it is gone, host.top() no
        // longer reaches it.
        assertTrue(popup.isFinishing());
        assertEquals(0, host.activities().size());
    }
}
