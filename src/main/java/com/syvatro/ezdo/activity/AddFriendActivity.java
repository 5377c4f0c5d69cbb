/*
 * Shows the friend requests passed in as an extra one at a time, each in a new dialog fragment
 * that also gets the plan id. When a dialog reports it has closed, show runs again and moves to
 * the next request. Once the index passes the end of the list, or the list is null, the activity
 * finishes. Back key presses go to the newest dialog rather than to the activity.
 */
package com.syvatro.ezdo.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.syvatro.ezdo.fragment.AddFriendFragment;
import com.syvatro.ezdo.fragment.AddFriendFragment_;
import com.syvatro.ezdo.model.UserFriendRequest;
import com.syvatro.ezdo.util.Log;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Trace;

@EActivity
public class AddFriendActivity extends BaseActivity {
	public final static String TAG = "tag";
	/**
	 * Index of the next request to show; it is advanced before the dialog opens, so while request
	 * 0 is on screen it holds 1.
	 */
	private int requestPos = 0;
	@Extra
	protected List<UserFriendRequest> UserFriendRequests;
	@Extra
	protected long planId;

	private AddFriendFragment mAddFriendFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		show();
	}

	@Trace
	protected void show() {
		List<UserFriendRequest> userFriendRequests = getUserFriendRequests();
		if (userFriendRequests == null) {
			finish();
			return;
		}

		int size = userFriendRequests.size();
		Log.d(TAG, "Plan list size: " + size + " alarm pos: " + requestPos);

		// With two requests, calls at positions 0 and 1 open dialogs and the third call, at
		// position 2, finishes the activity.
		if (requestPos < size) {
			UserFriendRequest userFriendRequest = userFriendRequests.get(requestPos);
			requestPos++;

			AddFriendFragment addFriendFragment = getNewAddFriendFragment();

			addFriendFragment.setUserFriendRequest(userFriendRequest);
			addFriendFragment.setPlanId(planId);
			addFriendFragment
					.setOnClose(new Runnable() {
						@Override
						public void run() {
							onFragmentClose();
						}
					});
			addFriendFragment.show(getSupportFragmentManager(), TAG);
		} else {
			finish();
		}
	}

	public List<UserFriendRequest> getUserFriendRequests() {
		return UserFriendRequests;
	}

	public AddFriendFragment getNewAddFriendFragment() {
		// A fresh fragment is built on every call and kept, so onKeyDown always targets the newest
		// dialog.
		mAddFriendFragment = AddFriendFragment_.builder().build();

		return mAddFriendFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAddFriendFragment != null) {
			// Only the first back press is consumed; auto-repeat events fall through to the
			// default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				mAddFriendFragment.onBackPressed();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onFragmentClose() {
		if (requestPos != 0) {
		}
		show();
	}
}
