package com.syvatro.ezdo.net;

import android.content.Context;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.model.FriendState;
import com.syvatro.ezdo.model.LoginData;
import com.syvatro.ezdo.model.ResultSocialFeedPlan;
import com.syvatro.ezdo.model.SocialPlanItem;
import com.syvatro.ezdo.model.UserFriendRequest;
import com.syvatro.ezdo.model.UserFriendRequests;
import com.syvatro.ezdo.provider.SocialProvider;
import com.syvatro.ezdo.provider.SocialProvider_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.client.ClientHttpRequestInterceptor;

import java.util.ArrayList;
import java.util.Collections;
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
        social.getFriendRequests(1, requests());
        host.settle();
        social.markFriendAsDone(2, 1);
        host.settle();
        social.getOutgoingFriendRequest(1, requests());
        host.settle();
        assertEquals("[anna Pending, anna Pending]", heard.toString());

        heard.clear();
        social.setFriendState(2, 1, FriendState.Allowed, done());
        host.settle();
        social.getPlanSocialUpdates(1, new SocialProvider.SocialPlanUpdateCallback() {
            public void onSuccess(ResultSocialFeedPlan result) {
                for (SocialPlanItem item : result.getItems()) {
                    heard.add(item.getUser().getName());
                }
            }

            public void onFail(String message, Throwable throwable) {
                heard.add(message);
            }
        });
        host.settle();
        assertEquals("[done, ben, anna]", heard.toString());

        heard.clear();
        social.sendFriendRequest(2, 3, done());
        host.settle();
        assertEquals("[done]", heard.toString());
        assertEquals("demo", signedIn("anna", "anna123").getFriendRequests(3).getBody().getItems().get(0).getUser().getName());

        heard.clear();
        social.setFriendState(1, 1, FriendState.Denied, done());
        host.settle();
        assertEquals("[A user cannot be a friend of their own.]", heard.toString());
    }

    private SocialProvider.UserFriendRequestsCallback requests() {
        return new SocialProvider.UserFriendRequestsCallback() {
            public void onSuccess(UserFriendRequests friends) {
                for (UserFriendRequest request : friends) {
                    heard.add(request.getUser().getName() + " " + request.getState());
                }
            }

            public void onFail(String message, Throwable throwable) {
                heard.add(message);
            }
        };
    }

    private SocialProvider.UserStateUpdateCallback done() {
        return new SocialProvider.UserStateUpdateCallback() {
            public void onSuccess() {
                heard.add("done");
            }

            public void onFail(String message, Throwable throwable) {
                heard.add(message);
            }
        };
    }

    private RestClient_ signedIn(String name, String password) {
        RestClient_ client = new RestClient_(app);
        String token = client.login(new LoginData(name, password)).getBody().getToken();
        client.getRestTemplate().setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList((request, body, execution) -> {
            request.getHeaders().setAuthorization(new HttpTokenAuthentication(token));
            return execution.execute(request, body);
        }));
        return client;
    }
}
