/*
 * The builder's FriendId and PlanId setters store the ids in the argument bundle under
 * FRIEND_ID_ARG and PLAN_ID_ARG, and onCreate reads them back under the same keys. The setters and
 * the reader must therefore stay in step.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;

import com.syvatro.ezdo.provider.SocialProvider_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Reads the FriendId and PlanId arguments and injects SocialProvider before the dialog is built.
 */
public final class SendFriendRequestFragment_ extends SendFriendRequestFragment {

    /**
     * The key names match the field names; changing a constant changes the bundle key for both the
     * writer and the reader.
     */
    public static final String FRIEND_ID_ARG = "FriendId";
    public static final String PLAN_ID_ARG = "PlanId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No view notifier is involved; this class binds no views, only arguments and one bean.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        mSocialProvider = SocialProvider_.getInstance_(getActivity());
    }

    /**
     * Only keys present in the arguments are read; missing ones keep the field defaults.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Null when the fragment was created without setArguments; build() always sets the
        // builder's bundle.
        if (args_ != null) {
            if (args_.containsKey(FRIEND_ID_ARG)) {
                FriendId = args_.getLong(FRIEND_ID_ARG);
            }
            if (args_.containsKey(PLAN_ID_ARG)) {
                PlanId = args_.getLong(PLAN_ID_ARG);
            }
        }
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SendFriendRequestFragment> {

        @Override
        public SendFriendRequestFragment build() {
            SendFriendRequestFragment_ fragment_ = new SendFriendRequestFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().FriendId(7).PlanId(3).build() yields a fragment whose onCreate sets
         * FriendId to 7 and PlanId to 3.
         */
        public FragmentBuilder_ FriendId(long FriendId) {
            args.putLong(FRIEND_ID_ARG, FriendId);
            return this;
        }

        public FragmentBuilder_ PlanId(long PlanId) {
            args.putLong(PLAN_ID_ARG, PlanId);
            return this;
        }
    }
}
