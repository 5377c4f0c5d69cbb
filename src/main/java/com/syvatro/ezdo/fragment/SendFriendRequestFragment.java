package com.syvatro.ezdo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.provider.SocialProvider;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Offers to send a friend request to FriendId on plan PlanId. A remote request is one the server
 * suggested (an outgoing request in state 3); any answer to it is marked done on the server, so it
 * is not offered again.
 */
@EFragment
public class SendFriendRequestFragment extends BaseFragment {

    @FragmentArg
    protected long FriendId;
    @FragmentArg
    protected long PlanId;

    @Bean
    protected SocialProvider mSocialProvider;

    private boolean mRemoteFriendRequest;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.friend_request_title)
                .setMessage(R.string.friend_request_text)
                .setPositiveButton(R.string.friend_request_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequest();
                    }
                })
                .setNegativeButton(R.string.friend_request_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markDone();
                    }
                })
                .create();
    }

    private void sendRequest() {
        // The dialog is gone when the answer arrives, so the toast uses the activity directly.
        final Context context = getActivity();
        mSocialProvider.sendFriendRequest(FriendId, PlanId, new SocialProvider.UserStateUpdateCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(context, R.string.friend_request_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String message, Throwable throwable) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
        markDone();
    }

    private void markDone() {
        if (isRemoteFriendRequest()) {
            mSocialProvider.markFriendAsDone(FriendId, PlanId);
        }
    }

    public boolean isRemoteFriendRequest() {
        return mRemoteFriendRequest;
    }

    public void setRemoteFriendRequest(boolean remoteFriendRequest) {
        mRemoteFriendRequest = remoteFriendRequest;
    }
}
