/*
 * Dialog fragment that sends the user's answer to a friend request through
 * SocialProvider.setFriendState. The caller sets the request, the plan id and the close callback
 * through setters. The request must be set before the views are bound, because bind reads it in
 * its @AfterViews step, and the answer needs the request's user id. A successful answer closes the
 * dialog; a failed one re-enables the buttons and shows the message.
 */
package com.syvatro.ezdo.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.BaseUser;
import com.syvatro.ezdo.model.FriendState;
import com.syvatro.ezdo.model.UserFriendRequest;
import com.syvatro.ezdo.provider.SocialProvider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Dialog for one incoming friend request on a plan: accept or deny. Closing it in any way, the
 * answer sent, Back or a cancel, runs the onClose callback once.
 */
@EFragment(R.layout.fragment_add_friend)
public class AddFriendFragment extends BaseFragment {

    @ViewById(R.id.avatar)
    protected ImageView mAvatar;
    @ViewById(R.id.message)
    protected TextView mMessage;
    @ViewById(R.id.accept)
    protected Button mAccept;
    @ViewById(R.id.deny)
    protected Button mDeny;

    /**
     * Sends the accept or deny choice; both outcomes come back through a UserStateUpdateCallback.
     */
    @Bean
    protected SocialProvider mSocialProvider;

    /**
     * Must hold a request with a user before either button is clicked, because answer reads the
     * user id from it.
     */
    private UserFriendRequest mUserFriendRequest;
    private long mPlanId;
    private Runnable mOnClose;

    /**
     * Drops the dialog's title bar; theme 0 keeps the default dialog theme.
     */
    public AddFriendFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @AfterViews
    protected void bind() {
        // A missing request or user leaves the message and the avatar as the layout defines them.
        BaseUser user = mUserFriendRequest != null ? mUserFriendRequest.getUser() : null;
        if (user != null) {
            // The user's name is placed into the add_friend_message format string.
            mMessage.setText(getString(R.string.add_friend_message, user.getName()));
            String avatarUrl = user.getAbsoluteAvatarUrl();
            // Loading is skipped for a null or empty URL, so the layout's image stays in place.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().displayImage(avatarUrl, mAvatar);
            }
        }
    }

    @Click(R.id.accept)
    protected void onAcceptClicked() {
        answer(FriendState.Allowed);
    }

    @Click(R.id.deny)
    protected void onDenyClicked() {
        answer(FriendState.Denied);
    }

    /**
     * Both buttons stay disabled while the answer is sent; a failure enables them again.
     */
    private void answer(FriendState state) {
        mAccept.setEnabled(false);
        mDeny.setEnabled(false);
        long friendId = mUserFriendRequest.getUser().getUserId();
        // The plan id goes with the answer; it is 0 unless setPlanId was called.
        mSocialProvider.setFriendState(friendId, mPlanId, state, new SocialProvider.UserStateUpdateCallback() {
            @Override
            public void onSuccess() {
                // Dismisses the dialog and then runs the onClose callback.
                close();
            }

            @Override
            public void onFail(String message, Throwable throwable) {
                mAccept.setEnabled(true);
                mDeny.setEnabled(true);
                // The provider's failure message is shown as a toast.
                showToast(message);
            }
        });
    }

    public void onBackPressed() {
        // Closes the same way as a sent answer: dismiss first, then the callback.
        close();
    }

    /**
     * Back or a touch outside the dialog cancels it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The base handling runs before the callback.
        super.onCancel(dialog);
        runOnClose();
    }

    private void close() {
        dismiss();
        runOnClose();
    }

    private void runOnClose() {
        // With no callback set, closing only dismisses the dialog.
        if (mOnClose != null) {
            mOnClose.run();
        }
    }

    public void setUserFriendRequest(UserFriendRequest userFriendRequest) {
        mUserFriendRequest = userFriendRequest;
    }

    public void setPlanId(long planId) {
        mPlanId = planId;
    }

    public void setOnClose(Runnable onClose) {
        // The callback runs on the UI thread of whichever close path fires it.
        mOnClose = onClose;
    }
}
