// Stand-in for the Facebook SDK 3.x com.facebook.Request: the me-request answers the account named
// by the system property ezdo.facebookUser (<id>:<name>) while the session is open, else no user.
// The callback runs on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Returns nothing and posts each request to the main looper, where the SDK returns a
     * RequestAsyncTask and sends the batch over the network.
     */
    public static void executeBatchAsync(Request... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.execute();
                }
            });
        }
    }

    private void execute() {
        String account = System.getProperty(Session.USER_PROPERTY);
        int colon = account == null ? -1 : account.indexOf(':');
        if (session == null || !session.isOpened() || colon < 0) {
            callback.onCompleted(null, new Response("error: no open session or no " + Session.USER_PROPERTY));
            return;
        }
        final String id = account.substring(0, colon);
        final String name = account.substring(colon + 1);
        callback.onCompleted(new GraphUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }
        }, new Response("me: " + id));
    }
}
