package com.syvatro.ezdo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.TempFragmentDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.BaseActivity;
import com.syvatro.ezdo.activity.ExplanationActivity_;
import com.syvatro.ezdo.activity.MainActivity_;
import com.syvatro.ezdo.net.AppRestService;
import com.syvatro.ezdo.net.AppRestService_;
import com.syvatro.ezdo.net.AuthStore_;
import com.syvatro.ezdo.util.Log;

/**
 * Base for the app's fragments. A DialogFragment, so a subclass works as a page or as a dialog.
 * It gives toasts that are safe after detach, the activity's busy overlay, a progress view that
 * follows the loading state, and the settings popup.
 */
public abstract class BaseFragment extends TempFragmentDialog {

    /**
     * An instance field, so the log tag is the runtime subclass name.
     */
    protected String TAG = getClass().getName();

    private View mProgressView;
    private boolean mLoading;

    /**
     * Null when detached or hosted by an activity that is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    public AppRestService getRestService() {
        return AppRestService_.getInstance_(getActivity());
    }

    protected void showToast(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            Log.w(TAG, BaseActivity.SHOW_TOAST + message);
        }
    }

    protected void showToast(int stringId) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
        } else {
            Log.w(TAG, BaseActivity.SHOW_TOAST_WITH_STRING_ID + stringId);
        }
    }

    /**
     * The activity's overlay, so it outlives a dialog that dismisses itself first.
     */
    protected void showOverlay() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showOverlay();
        }
    }

    protected void hideOverlay() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideOverlay();
        }
    }

    /**
     * The loading state is kept, so it can be set before the views exist; updateBusyStateInner
     * applies it once setProgressView has given the view.
     */
    protected void showLoading() {
        mLoading = true;
        updateBusyStateInner();
    }

    protected void hideLoading() {
        mLoading = false;
        updateBusyStateInner();
    }

    protected void setProgressView(View progressView) {
        mProgressView = progressView;
    }

    protected void updateBusyStateInner() {
        if (mProgressView != null) {
            mProgressView.setVisibility(mLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The app's settings popup: help page and sign out.
     */
    public void showSettingsPopup(View anchor) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.inflate(R.menu.settings_popup);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Activity activity = getActivity();
                if (activity == null) {
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.menu_help:
                        ExplanationActivity_.intent(activity).start();
                        return true;
                    case R.id.menu_sign_out:
                        // Without credentials MainActivity routes to sign-in; the task is cleared
                        // so no signed-in screen stays below it.
                        AuthStore_.getInstance_(activity).clearCredentials();
                        MainActivity_.intent(activity)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .start();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }
}
