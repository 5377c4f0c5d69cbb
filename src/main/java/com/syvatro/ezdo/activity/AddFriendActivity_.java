/*
 * Subclass of AddFriendActivity that fills its fields from the launching intent and offers a typed
 * intent builder for starting it. onCreate installs this instance's view notifier, reads the
 * extras through init_, runs the base onCreate, then puts the previous notifier back. setIntent
 * reads the extras again whenever the intent is replaced. IntentBuilder_ writes the same two keys
 * that injectExtras_ reads, so a list and plan id given to the builder arrive in
 * UserFriendRequests and planId.
 */
package com.syvatro.ezdo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvatro.ezdo.model.UserFriendRequest;

import java.util.ArrayList;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddFriendActivity_ extends AddFriendActivity {

    /**
     * Key shared by the builder's UserFriendRequests method and injectExtras_. Both sides must use
     * the same string, or the list is never read back.
     */
    public final static String USER_FRIEND_REQUESTS_EXTRA = "UserFriendRequests";
    public final static String PLAN_ID_EXTRA = "planId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and returns the old one,
        // which is restored once super.onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are set before super.onCreate, which shows the first request.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    public static AddFriendActivity_.IntentBuilder_ intent(Context context) {
        return new AddFriendActivity_.IntentBuilder_(context);
    }

    public static AddFriendActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AddFriendActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route the back key to onBackPressed.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // A held back key sends repeats, and only the first press calls onBackPressed.
                    // super.onKeyDown still runs in every case.
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            // Each field is written only when its key is present, so a missing key keeps the
            // field's current value rather than resetting it.
            if (extras_.containsKey(USER_FRIEND_REQUESTS_EXTRA)) {
                // UserFriendRequest is Parcelable, not Serializable, so the list goes as parcelables.
                UserFriendRequests = extras_.<UserFriendRequest>getParcelableArrayList(USER_FRIEND_REQUESTS_EXTRA);
            }
            if (extras_.containsKey(PLAN_ID_EXTRA)) {
                planId = extras_.getLong(PLAN_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Because absent keys are skipped, a new intent without planId keeps the old one. For
        // example, if the activity was launched with planId 7 and is then given an intent holding
        // only the list, planId stays 7.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddFriendActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddFriendActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // getActivity is null for a fragment that is not attached to an activity, so the
            // builder must be made from an attached fragment.
            super(fragment.getActivity(), AddFriendActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A builder made from a fragment starts through it, so the result goes back there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public AddFriendActivity_.IntentBuilder_ UserFriendRequests(ArrayList<UserFriendRequest> value) {
            return super.parcelableArrayListExtra(AddFriendActivity_.USER_FRIEND_REQUESTS_EXTRA, value);
        }

        public AddFriendActivity_.IntentBuilder_ planId(long value) {
            // Stored as a long, matching the getLong read in injectExtras_.
            return super.extra(AddFriendActivity_.PLAN_ID_EXTRA, value);
        }

    }

}
