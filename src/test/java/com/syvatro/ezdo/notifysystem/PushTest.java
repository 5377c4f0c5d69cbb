/*
 * Signs in ben, launches the app and waits for the GCM registration id to be stored. It then
 * delivers a GCM receive broadcast and checks that GcmIntentService brings up PlanDetailsActivity_
 * showing Morning stretch with friend id 1.
 */
package com.syvatro.ezdo.notifysystem;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.activity.PlanDetailsActivity_;
import com.syvatro.ezdo.net.AuthStore_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syvatro.ezdo.Steps.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void theAppRegistersWithTheServerAndAPushOpensItsPlan() throws Exception {
        host.signIn("ben", "ben123");
        host.launch();
        // the id is stored only once the server has taken it for the signed-in user
        for (int i = 0; i < 50 && AuthStore_.getInstance_(app).getGCMRegistrationId() == null; i++) {
            Thread.sleep(100);
            host.settle();
        }
        assertEquals(GoogleCloudMessaging.getInstance(app).register(), AuthStore_.getInstance_(app).getGCMRegistrationId());

        // The category is the app's package name, and both extras are strings; the FriendId "1" is
        // read back below as the long extra 1 on the opened activity.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("Data", "1").putExtra("FriendId", "1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Activity top = runService(host, GcmIntentService.class);
        assertEquals(PlanDetailsActivity_.class, top.getClass());
        assertTrue(AppHost.texts(top).contains("Morning stretch"));
        assertEquals(1, top.getIntent().getLongExtra(PlanDetailsActivity_.FRIEND_ID_EXTRA, 0));
    }
}
