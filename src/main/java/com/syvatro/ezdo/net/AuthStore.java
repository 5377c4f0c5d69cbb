/*
 * Keeps the signed-in user's name, id and token both in the User_ preferences and in an in-memory
 * UserData copy. The copy is loaded from preferences in init. Each save or set writes both the
 * copy and the preferences. Readers use only the copy. clearCredentials wipes both preference
 * files, the plan and event database caches, and the copy.
 */
package com.syvatro.ezdo.net;

import android.content.Context;
import android.text.TextUtils;

import com.syvatro.ezdo.model.UserData;
import com.syvatro.ezdo.provider.DBEventsProvider;
import com.syvatro.ezdo.provider.DBEventsProvider_;
import com.syvatro.ezdo.provider.DBPlansProvider;
import com.syvatro.ezdo.provider.DBPlansProvider_;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.preferences.Common_;
import com.syvatro.ezdo.util.preferences.User_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class AuthStore {
	// region Fields
	@Pref
	protected Common_ mCommon;

	@Pref
	protected User_ mUser;
	
	@RootContext
	protected Context mContext;
	
	protected String TAG = getClass().getName();
	
	private UserData mUserData;
	
	// endregion

	// region Initialization
	@AfterInject
	protected void init() {
		// Built from stored preferences so credentials survive a process restart; this needs the
		// preference fields to be assigned first.
		mUserData = new UserData();
				
		String userName = getUser().name().get();
		String accessToken = getUser().Token().get();
		long userId = getUser().id().get();

		mUserData.setUserName(userName);
		mUserData.setUserId(userId);
		mUserData.setToken(accessToken);		
	}
	// endregion

	// region Public Methods
	
	public void clearCredentials() {
		Log.i(TAG, "clearCredentials");
		
		// Clearing User_ also removes the stored GCM registration id, since it is kept in the same
		// preferences.
		getUser().clear();
		getCommon().clear();
		
		getPlansProvider().clearCache();
		
		getEventsProvider().clearCache();
		
		// Resetting to empty values makes hasCredentials return false afterwards.
		mUserData.setUserName("");
		mUserData.setUserId(0);	
		mUserData.setToken("");
	}

	public void saveCredentials(UserData userData) {
		saveCredentials(userData.getUserName(), userData.getToken(), userData.getUserId());
	}
	
	public void saveCredentials(String userName, String token, long userKey) {
		// apply writes to disk asynchronously; the in-memory copy below is updated at once, so
		// readers see the new values immediately.
		getUser().edit().name().put(userName).Token().put(token).id().put(userKey).apply();
		
		mUserData.setUserName(userName);
		mUserData.setUserId(userKey);	
		mUserData.setToken(token);		
	}

	public boolean hasCredentials() {
		// Name and token must both be non-empty; the user id is not checked.
		return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getToken());
	}

	public String getUsername() {
		return mUserData == null? null : mUserData.getUserName();		
	}

	public long getUserId() {
		return mUserData == null? 0 : mUserData.getUserId();		
	}

	public void setUsername(String value) {
		mUserData.setUserName(value);	

		getUser().name().put(value); 
	}

	public String getToken() {
		// Returns an empty string rather than null when no copy exists, unlike getUsername.
		return mUserData == null? "" : mUserData.getToken();
	}

	public void setToken(String value) {
		mUserData.setToken(value);

		getUser().Token().put(value);
	}

	private User_ getUser() {
		return mUser;
	}

	public String getGCMRegistrationId() {
		// Read straight from preferences; it is not held in the in-memory copy.
		return mUser.gcmRegistrationId().get();
	}
	
	public void setGCMRegistrationId(String gcmRegistrationId) {
		mUser.gcmRegistrationId().put(gcmRegistrationId);
	}

	public Common_ getCommon() {
		return mCommon;
	}

	public Context getContext() {
		return mContext;
	}
	
	// endregion

	// region DataProviders

	public DBPlansProvider getPlansProvider() {
		return DBPlansProvider_.getInstance_(getContext());
	}
	
	public DBEventsProvider getEventsProvider() {
		return DBEventsProvider_.getInstance_(getContext());
	}
	
	// endregion
}
