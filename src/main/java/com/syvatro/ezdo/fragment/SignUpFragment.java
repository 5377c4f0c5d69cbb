/*
 * Runs registration. Once views exist, the four fields are registered with a FormHelper. The
 * sign-up button sends the name, email and both passwords through the activity's REST service
 * behind an overlay. On success the event is tracked, the credentials are stored and AuthActivity
 * advances; on error the overlay is hidden, a failure is tracked and the message is shown as a
 * toast.
 */
package com.syvatro.ezdo.fragment;

import android.widget.EditText;
import android.widget.ScrollView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.AuthActivity;
import com.syvatro.ezdo.activity.ExplanationActivity;
import com.syvatro.ezdo.activity.ExplanationActivity_;
import com.syvatro.ezdo.model.RegisterData;
import com.syvatro.ezdo.model.UserData;
import com.syvatro.ezdo.net.adapters.RegisterCallbackAdapter;
import com.syvatro.ezdo.util.FormHelper;
import com.syvatro.ezdo.util.TrackingEvents;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Registration form of AuthActivity. A new account signs in at once; the terms page opens in
 * ExplanationActivity.
 */
@EFragment(R.layout.fragment_sign_up)
public class SignUpFragment extends BaseFragment {

    @ViewById(R.id.scroll)
    protected ScrollView mScroll;
    @ViewById(R.id.user_name)
    protected EditText mUserName;
    @ViewById(R.id.email)
    protected EditText mEmail;
    @ViewById(R.id.password)
    protected EditText mPassword;
    @ViewById(R.id.repeat_password)
    protected EditText mRepeatPassword;

    @AfterViews
    protected void initViews() {
        // Runs after view binding, so the four fields passed in belong to the current layout.
        FormHelper formHelper = new FormHelper(mScroll);
        formHelper.addListenersToView(mUserName);
        formHelper.addListenersToView(mEmail);
        formHelper.addListenersToView(mPassword);
        formHelper.addListenersToView(mRepeatPassword);
    }

    /**
     * The server checks the fields (a taken name gives 409); its message is shown as a toast.
     */
    @Click(R.id.sign_up)
    protected void onSignUpClicked() {
        // Not null-checked; the click only arrives while the view, and so the activity, is
        // present.
        AuthActivity activity = getAuthActivity();
        // Both passwords are sent as typed; no local comparison is made, so a mismatch is left to
        // the server.
        RegisterData registerData = new RegisterData(mUserName.getText().toString(), mEmail.getText().toString(),
                mPassword.getText().toString(), mRepeatPassword.getText().toString());
        // Both callback paths call hideOverlay, so the overlay stays until the server answers.
        showOverlay();
        activity.getAppRestService().register(registerData, new RegisterCallbackAdapter(activity) {
            @Override
            public void onSuccess(UserData result) {
                super.onSuccess(result);
                hideOverlay();
                // Fetched again because the fragment may have been detached during the request;
                // the result is then dropped.
                AuthActivity authActivity = getAuthActivity();
                // A null result hides the overlay and nothing else happens.
                if (result != null && authActivity != null) {
                    // Registration type "1" is Facebook (AuthActivity); "0" is this form.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TrackingEvents.REGISTRATION_TYPE, "0");
                    TrackingEvents.sendEvent(authActivity, TrackingEvents.EventType.REGISTRATION_SUCCESS, params);
                    authActivity.getAuthStore().saveCredentials(result);
                    authActivity.moveToNext();
                }
            }

            @Override
            protected void onSinglePointError(String errorString, int codeIfPresent, Throwable cause) {
                super.onSinglePointError(errorString, codeIfPresent, cause);
                hideOverlay();
                TrackingEvents.sendEvent(getContext(), TrackingEvents.EventType.REGISTRATION_FAILED);
                showToast(errorString);
            }
        });
    }

    @Click(R.id.terms)
    protected void onTermsClicked() {
        // Starts ExplanationActivity with the PAGE_TYPE extra set to PAGE_TERMS.
        ExplanationActivity_.intent(getActivity()).extra(ExplanationActivity.PAGE_TYPE, ExplanationActivity.PAGE_TERMS).start();
    }

    /**
     * Null once detached.
     */
    private AuthActivity getAuthActivity() {
        return (AuthActivity) getActivity();
    }
}
