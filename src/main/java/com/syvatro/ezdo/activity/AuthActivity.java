/*
 * Handles sign-in. It opens with the sign-in fragment and can push sign-up onto the back stack.
 * For Facebook, a UiLifecycleHelper forwards lifecycle events to the SDK. When a session opens
 * while the activity is resumed, the user's profile is fetched, wrapped as OAuth login data and
 * sent to the app server. A successful reply saves credentials, reports new registrations,
 * registers for cloud messages and finishes with RESULT_OK. Failures open a confirmation dialog
 * whose request id tells onConfirm which step to retry and tells onCancel to hide the overlay and
 * clear the Facebook session.
 */
package com.syvatro.ezdo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.BaseConfirmationDialog;
import com.syvatro.ezdo.fragment.BaseConfirmationDialog_;
import com.syvatro.ezdo.fragment.SignInFragment_;
import com.syvatro.ezdo.fragment.SignUpFragment_;
import com.syvatro.ezdo.model.LoginOAuthData;
import com.syvatro.ezdo.model.UserData;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.AuthStore;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.util.CloudRegistration;
import com.syvatro.ezdo.util.TrackingEvents;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper;

import java.util.HashMap;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class AuthActivity extends BaseActivity implements
		BaseConfirmationDialog.ConfirmationListener<Parcelable> {

	public static final String PROVIDER_FACEBOOK = "facebook";
	private static final String CONFIRMATION_DIALOG = "CONFIRMATION_DIALOG";
	/**
	 * Request ids given to the confirmation dialog; they pick the step that onConfirm retries.
	 */
	private static final int REQUEST_SEND_DATA_AGAIN = 1;
	private static final int REQUEST_REQUEST_DATA_AGAIN = 2;

	@Bean
	protected AuthStore mAuthStore;
	@Bean
	protected CommonPreferencesHelper mCommonPreferencesHelper;
	@Bean
	protected AppRestService mAppRestService;

	private CloudRegistration mCloudRegistration;

	public AuthStore getAuthStore() {
		return mAuthStore;
	}

	public CommonPreferencesHelper getCommonPreferencesHelper() {
		return mCommonPreferencesHelper;
	}

	@Override
	public void onConfirm(int requestId, Parcelable param) {
		switch (requestId) {
		case REQUEST_SEND_DATA_AGAIN:
			// The dialog's param is the login data from the failed attempt, so a retry resends
			// exactly the same data.
			authWithFbServer((LoginOAuthData) param);
			break;
		case REQUEST_REQUEST_DATA_AGAIN:
			requestFbUserInfo();
			break;
		}
	}

	
	@Override
	public void onCancel(int requestId, Parcelable param) {
		// Hides the overlay that requestFbUserInfo showed; confirming leaves it up because the
		// retried step continues.
		hideOverlay();
		switch (requestId) {
		case REQUEST_SEND_DATA_AGAIN:
		case REQUEST_REQUEST_DATA_AGAIN:
			Session session = Session.getActiveSession();
			if (session != null) {
				// Clearing the token makes the next Facebook login start from a fresh session.
				session.closeAndClearTokenInformation();
			}
			break;
		}
	}

	/// Facebook auth mixins

	private UiLifecycleHelper uiHelper;

	/**
	 * Passed to UiLifecycleHelper in onCreate, which reports session changes through it.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		// The error is shown as a toast, but the state is still processed.
		if (exception != null) {
			Log.w(TAG, "onSessionStateChange", exception);
			showToast(exception.getMessage());
		}
		// State changes that arrive while the activity is paused are ignored.
		if (isActResumed()) {
			if (state.isOpened()) {
				requestFbUserInfo();
				Log.i(TAG, "Facebook session is opened");
			} else if (state.isClosed()) {
				Log.i(TAG, "Facebook session is closed");
			}
		}
	}

	private void requestFbUserInfo() {
		final Session session = Session.getActiveSession();
		// The overlay stays up across the async request until cancel hides it or the activity
		// finishes.
		showOverlay();
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Log.i(TAG, "Facebook me request done");
						// A reply for a session that is no longer active is treated as a failure,
						// so a stale response cannot log in.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								final String accessToken = session
										.getAccessToken();
								final String userID = user.getId();
								final String profileName = user.getName();

								LoginOAuthData data = new LoginOAuthData(
										profileName, PROVIDER_FACEBOOK,
										userID, null, accessToken);
								authWithFbServer(data);
							} else {
							    BaseConfirmationDialog dlg = BaseConfirmationDialog_.builder()
		                          .titleId(R.string.error_login_title)
		                              .messageId(R.string.error_login_get_provider_data)
		                              .requestId(REQUEST_REQUEST_DATA_AGAIN)
		                              .build();
		                      dlg.show(getSupportFragmentManager(), CONFIRMATION_DIALOG);
								Log.d(TAG, "user is null");
							}
						} else {
						    BaseConfirmationDialog dlg = BaseConfirmationDialog_.builder()
	                              .titleId(R.string.error_login_title)
	                              .messageId(R.string.error_login_get_provider_data)
	                              .requestId(REQUEST_REQUEST_DATA_AGAIN)
	                              .build();
	                      dlg.show(getSupportFragmentManager(), CONFIRMATION_DIALOG);
							Log.d(TAG, "Invalid session; response " + response);
						}
					}
				});
		// Runs asynchronously; onCompleted handles the result.
		Request.executeBatchAsync(request);
	}

	private void authWithFbServer(final LoginOAuthData data) {
		getRestService().loginOAuth(data, new LocalizedErrorCallback<UserData>(this) {
			@Override
			public void onSuccess(UserData result) {
				super.onSuccess(result);
				Log.i(TAG, "Server confirmed login");

				// A null result leaves the activity as it is.
				if (result != null) {
					if (result.getIsNewUser()) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("registrationType", "1");
						TrackingEvents.sendEvent(AuthActivity.this, TrackingEvents.EventType.REGISTRATION_SUCCESS, params);
					}
					// Credentials are saved before moveToNext, which registers for cloud messages
					// and closes the activity.
					getAuthStore().saveCredentials(result);
					moveToNext();
				}
			}
			
			@Override
			protected void onSinglePointError(String errorPoint, int statusCode,
					Throwable ex) {
				super.onSinglePointError(errorPoint, statusCode, ex);
				
                // The failed login data travels with the dialog as its param, so onConfirm can
                // resend it.
                BaseConfirmationDialog dlg = BaseConfirmationDialog_.builder()
                        .titleId(R.string.error_login_title)
                        .messageId(R.string.error_login_to_server)
                        .requestId(REQUEST_SEND_DATA_AGAIN)
                        .param(data)
                        .build();
                dlg.show(getSupportFragmentManager(), CONFIRMATION_DIALOG);
			}
		});
	}

	/// Activity def callbacks

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created first, because every lifecycle override below forwards to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		showSignIn();
	}

	
	public void moveToNext() {
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);

		getCloudRegistration().register();

		finish();
	}

	public void showSignIn() {
		Fragment fragment = SignInFragment_.builder().build();
		setContentFragment(fragment);
	}

	public void showSignUp() {
		Fragment fragment = SignUpFragment_.builder().build();
		// Sign-up goes on the back stack, so back returns to sign-in.
		setContentFragment(fragment, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Facebook SDK can complete a login that returns through an activity
		// result.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	public AppRestService getAppRestService() {
		return mAppRestService;
	}

	public CloudRegistration getCloudRegistration() {
		// Created lazily once per activity from the injected auth store and REST service.
		if (mCloudRegistration == null)
			mCloudRegistration = new CloudRegistration(this, getAuthStore(), getAppRestService());
		return mCloudRegistration;
	}

}
