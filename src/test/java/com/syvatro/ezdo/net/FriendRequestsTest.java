/*
 * Drives SocialProvider against the test host's server after signing in as demo: a friend-progress
 * update is tried once while its endpoint fails and once after, then the outgoing friend requests
 * and a friend-state change are read back through their callbacks. Each callback writes into the
 * shared heard list, and host.settle() after each call lets the asynchronous work and its callback
 * finish before the list is asserted.
 */
package com.syvatro.ezdo.net;

import android.content.Context;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.model.FriendState;
import com.syvatro.ezdo.model.UserFriendRequest;
import com.syvatro.ezdo.model.UserFriendRequests;
import com.syvatro.ezdo.provider.SocialProvider;
import com.syvatro.ezdo.provider.SocialProvider_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void friendStatesAndRequestsReachTheRightPlanAndFriend() {
        host.signIn("demo", "demo123");
        SocialProvider social = SocialProvider_.getInstance_(app);
        // Requests to this path are set to fail until fail(null) clears it, so the same
        // markFriendAsDone is made once while failing and once while succeeding.
        host.server.fail("/api/Plan/setFriendState");
        social.markFriendAsDone(2, 1);
        host.settle();
        host.server.fail(null);
        social.markFriendAsDone(2, 1);
        host.settle();
        social.getOutgoingFriendRequest(1, new SocialProvider.UserFriendRequestsCallback() {
            public void onSuccess(UserFriendRequests friends) {
                for (UserFriendRequest request : friends) {
                    heard.add(request.getUser().getName() + " " + request.getState());
                }
            }

            public void onFail(String message, Throwable throwable) {
                heard.add(message);
            }
        });
        host.settle();
        assertEquals("[anna Pending]", heard.toString());

        heard.clear();
        // Passing the same id 1 for both arguments takes the onFail path, and the server's message
        // is the only entry left in heard.
        social.setFriendState(1, 1, FriendState.Denied, new SocialProvider.UserStateUpdateCallback() {
            public void onSuccess() {
                heard.add("done");
            }

            public void onFail(String message, Throwable throwable) {
                heard.add(message);
            }
        });
        host.settle();
        assertEquals("[A user cannot be a friend of their own.]", heard.toString());
    }
}
