package com.syvatro.ezdo.util;

import android.content.Context;
import android.content.Intent;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.net.AuthStore;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Builds share intents and the links that MainActivity opens:
 * URL_CONTENT_ROOT/plan/details/<PlanId>[?eventId=<EventId>][&userId=<own UserId>]. The userId
 * invites the receiver as a friend of the sender.
 */
@EBean
public class ShareHelper {

    @RootContext
    protected Context mContext;

    @Bean
    protected AuthStore mAuthStore;

    /**
     * Link to the plan of the event with the event's template id, without the sender.
     */
    public static String getEventLink(Event event) {
        return getPlanLink(event.getPlanId()) + "?eventId=" + event.getEventId();
    }

    private static String getPlanLink(long planId) {
        return AppConfig.URL_CONTENT_ROOT + "/plan/details/" + planId;
    }

    public Intent createShareIntent(Event event) {
        String link = addUserId(getEventLink(event), '&');
        return createShareIntent(event.getName(), link);
    }

    public Intent createShareIntent(Plan plan) {
        String link = addUserId(getPlanLink(plan.getPlanId()), '?');
        return createShareIntent(plan.getTitle(), link);
    }

    /**
     * Adds the signed-in user's id; a link shared while signed out has none.
     */
    private String addUserId(String link, char separator) {
        long userId = mAuthStore.getUserId();
        if (userId > 0) {
            link = link + separator + "userId=" + userId;
        }
        return link;
    }

    private Intent createShareIntent(String title, String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_text, title, link));
        return Intent.createChooser(send, mContext.getString(R.string.share_chooser_title));
    }
}
