/*
 * Drives sign-in. Once views exist, the two text fields are registered with a FormHelper. The
 * sign-in button posts the typed name and password through the activity's REST service behind an
 * overlay. The callback then either stores the credentials and advances AuthActivity, or tracks
 * the failure and reports it.
 */
package com.syvatro.ezdo.fragment;

import android.widget.EditText;
import android.widget.ScrollView;

import com.facebook.Session;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.AuthActivity;
import com.syvatro.ezdo.model.LoginData;
import com.syvatro.ezdo.model.UserData;
import com.syvatro.ezdo.net.adapters.LoginCallbackAdapter;
import com.syvatro.ezdo.util.FormHelper;
import com.syvatro.ezdo.util.TrackingEvents;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Sign-in form of AuthActivity: name and password, or Facebook. It also leads to sign-up and to
 * the password reset dialog.
 */
@EFragment(R.layout.fragment_sign_in)
public class SignInFragment extends BaseFragment {

    /**
     * Fragment-manager tag for the password reset dialog shown in onForgotPasswordClicked.
     */
    public static final String DIALOG_FORGOT_PASSWORD = "forgot_password";

    @ViewById(R.id.scroll)
    protected ScrollView mScroll;
    @ViewById(R.id.user_name)
    protected EditText mUserName;
    @ViewById(R.id.password)
    protected EditText mPassword;

    @AfterViews
    protected void initViews() {
        // Runs after view binding, so the views passed in belong to the current layout.
        FormHelper formHelper = new FormHelper(mScroll);
        formHelper.addListenersToView(mUserName);
        formHelper.addListenersToView(mPassword);
    }

    /**
     * On success the credentials are saved and AuthActivity moves on; an error is shown as a
     * toast and the form stays.
     */
    @Click(R.id.sign_in)
    protected void onSignInClicked() {
        AuthActivity activity = getAuthActivity();
        // The fields are read exactly as typed; nothing is checked before sending.
        LoginData loginData = new LoginData(mUserName.getText().toString(), mPassword.getText().toString());
        showOverlay();
        activity.getAppRestService().login(loginData, new LoginCallbackAdapter(activity) {
            @Override
            public void onSuccess(UserData result) {
                super.onSuccess(result);
                hideOverlay();
                // The activity is fetched again because the fragment may have been detached while
                // the request ran; in that case it is null and the result is dropped.
                AuthActivity authActivity = getAuthActivity();
                // A null result only hides the overlay, with no toast and no navigation.
                if (result != null && authActivity != null) {
                    TrackingEvents.sendEvent(authActivity, TrackingEvents.EventType.LOGIN_SUCCESS);
                    authActivity.getAuthStore().saveCredentials(result);
                    authActivity.moveToNext();
                }
            }

            @Override
            protected void onSinglePointError(String errorString, int codeIfPresent, Throwable cause) {
                super.onSinglePointError(errorString, codeIfPresent, cause);
                hideOverlay();
                TrackingEvents.sendEvent(getContext(), TrackingEvents.EventType.LOGIN_FAILED);
                showToast(errorString);
            }
        });
    }

    /**
     * Opens a Facebook session; AuthActivity's session callback takes over once it opens.
     */
    @Click(R.id.facebook)
    protected void onFacebookClicked() {
        Session.openActiveSession(getActivity(), true, null);
    }

    @Click(R.id.sign_up)
    protected void onSignUpClicked() {
        // Not null-checked; a click only arrives while the view, and so the activity, is present.
        getAuthActivity().showSignUp();
    }

    @Click(R.id.forgot_password)
    protected void onForgotPasswordClicked() {
        // Each click builds a new dialog under the same tag.
        ForgotPasswordFragment_.builder().build().show(getFragmentManager(), DIALOG_FORGOT_PASSWORD);
    }

    /**
     * Null once detached.
     */
    private AuthActivity getAuthActivity() {
        // The cast throws ClassCastException if the host is not an AuthActivity.
        return (AuthActivity) getActivity();
    }
}
