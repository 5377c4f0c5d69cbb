/*
 * Common base for the app's fragment activities. It inflates a base layout with content and
 * overlay containers, swaps fragments into them, reports start and stop to EasyTracker, and sends
 * a Facebook activation on each resume. It tracks whether the activity is resumed, which
 * subclasses check before acting on async callbacks. It also wraps toasts, slide transitions, a
 * lazily built busy overlay dialog, and an optional back-press listener that replaces default back
 * handling.
 */
package com.syvatro.ezdo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.BusyOverlayDialog;
import com.syvatro.ezdo.fragment.BusyOverlayDialog_;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.AppRestService_;
import com.syvatro.ezdo.util.ActivityUtils;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.OnBackPressedListener;
import com.syvatro.ezdo.util.TrackingEvents;

import org.androidannotations.annotations.EActivity;

@EActivity
public abstract class BaseActivity extends FragmentActivity {

	
	public final static String SHOW_TOAST_WITH_STRING_ID = "showToast with stringId";
	public final static String SHOW_TOAST = "showToast ";
	public final static String DIALOG_OVERLAY = "overlay";
	
	/**
	 * Uses the runtime class name, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getName();
	private BusyOverlayDialog mOverlayDialog;
	protected OnBackPressedListener onBackPressedListener;
	
	private boolean mActResumed = false;

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated here, so the content and overlay containers exist once a
		// subclass's onCreate returns from super.
		inflateBaseLayout();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        TrackingEvents.sendActivationFB(this);
        
        // The flag is true only between onResume and onPause.
        setActResumed(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        setActResumed(false);
    }

	protected void inflateBaseLayout() {
		setContentView(R.layout.activity_base);
	}

	protected AppRestService getRestService() {
		return AppRestService_.getInstance_(this);
	}

	protected void setContentFragment(Fragment fragment) {
		setContentFragment(fragment, false);
	}

	/**
	 * replace removes whatever fragment is in R.id.content; with the back stack, back restores the
	 * previous one.
	 */
	protected void setContentFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().replace(R.id.content, fragment);

		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	protected void setOverlayFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().replace(R.id.overlay, fragment);
		transaction.commit();
	}

	protected void showToast(String message) {
		// A toast failure is logged instead of thrown.
		try {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (RuntimeException ex) {
			Log.w(TAG, SHOW_TOAST + message, ex);
		}
	}

	protected void showToast(int stringId) {
		try {
			Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Log.w(TAG, SHOW_TOAST_WITH_STRING_ID + stringId, ex);
		}
	}

	public void animateActivityFromRight() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void animateNewActivityFromBottom() {
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);
	}

	public void animateActivityToBottom() {
		overridePendingTransition(R.anim.slide_out_bottom, R.anim.empty);
	}
	
	public void animateClose() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	public void showOverlay() {
		FragmentManager childFragmentManager = getSupportFragmentManager();
		BusyOverlayDialog overlayDialog = getOverlayDialog();
		// The isAdded check keeps the same dialog instance from being shown twice; show can throw,
		// for example after state is saved, so failures are logged.
		if (!overlayDialog.isAdded()) {
			try {
				overlayDialog.show(childFragmentManager, DIALOG_OVERLAY);
			} catch (RuntimeException ex) {
				Log.w(TAG, "Cant show overlay", ex);
			}
		} else {
			Log.w(TAG, "Overlay already shown");
		}
	}

	public void hideOverlay() {
		// Dismisses the same cached instance that showOverlay used.
		getOverlayDialog().dismiss();
	}

	protected BusyOverlayDialog getOverlayDialog() {
		// One overlay instance is built per activity and reused for every show and hide.
		if (mOverlayDialog == null) {
				mOverlayDialog = BusyOverlayDialog_.builder().build();
		}
		return mOverlayDialog;
	}
	
	public void moveUp() {
		ActivityUtils.handleUp(this);
	}
	
	@Override
	public void onBackPressed() {
		// A set listener fully replaces the default back handling; super is not called.
		if (onBackPressedListener != null) {
			onBackPressedListener.doBack();
		} else {
			super.onBackPressed();
		}
	}
	
	public OnBackPressedListener getOnBackPressedListener() {
		return onBackPressedListener;
	}
	
	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}

	public boolean isActResumed() {
		return mActResumed;
	}

	public void setActResumed(boolean isResumed) {
		this.mActResumed = isResumed;
	}
}
