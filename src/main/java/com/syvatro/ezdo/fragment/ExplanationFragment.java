/*
 * Shows a help page from the app's assets in a WebView. Leaving it, by back or by the skip button,
 * records in the common preferences that the explanation was shown and then finishes the activity.
 * Links with the app's own scheme open the splash screen. A left swipe steps back through the page
 * history.
 */
package com.syvatro.ezdo.fragment;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.BaseActivity;
import com.syvatro.ezdo.activity.SplashActivity_;
import com.syvatro.ezdo.util.OnBackPressedListener;
import com.syvatro.ezdo.util.preferences.CommonPreferencesHelper;
import com.syvatro.ezdo.widget.LinearLayoutWrapper;
import com.syvatro.ezdo.widget.helper.SwipeGestureDetector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_explanation)
public class ExplanationFragment extends BaseFragment implements SwipeGestureDetector.LeftRightGestureListener {
    private GestureDetector mGestureDetector;
    /**
     * The default page, a help file bundled in the app's assets. setPage can replace it.
     */
    private String mPage = "file:///android_asset/help.html";
    @ViewById(R.id.text)
    protected WebView mBrowserView;
    @Bean
    protected CommonPreferencesHelper mPreferencesHelper;
    @ViewById(R.id.touchDetector)
    protected LinearLayoutWrapper mTouchDetector;

    @AfterViews
    protected void init() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).setOnBackPressedListener(new OnBackPressedListener() {
                @Override
                public void doBack() {
                    // The mark is stored before finishing, so the back button and the skip button
                    // leave the same preference set.
                    setupShowedMark();
                    getActivity().finish();
                }
            });
        }
        final WebView browserView = getBrowserView();
        browserView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On any load error, the bundled help page is shown instead of the failing URL.
                browserView.loadUrl("file:///android_asset/help.html");
                browserView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // Links with this scheme start the splash activity. Returning true stops the
                // WebView from loading the link itself.
                if (url.startsWith("cliqdo://")) {
                    SplashActivity_.intent(ExplanationFragment.this).start();
                    handled = true;
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }
        });
        browserView.loadUrl(getPage());
        browserView.setBackgroundColor(Color.TRANSPARENT);

        mGestureDetector = new GestureDetector(getActivity(), new SwipeGestureDetector(this));
        // Every intercepted touch goes through the swipe detector, and the detector's result is
        // passed back to the wrapper.
        getTouchDetector().setOnInterceptTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    public WebView getBrowserView() {
        return mBrowserView;
    }

    private void setupShowedMark() {
        getPreferencesHelper().getCommonPreferences().explanationShowed().put(true);
    }

    public CommonPreferencesHelper getPreferencesHelper() {
        return mPreferencesHelper;
    }

    @Click(R.id.skipButton)
    protected void onSkipClicked() {
        setupShowedMark();
        getActivity().finish();
    }

    public LinearLayoutWrapper getTouchDetector() {
        return mTouchDetector;
    }


    public String getPage() {
        return mPage;
    }

    public void setPage(String page) {
        // Only stores the URL. Call loadPage to show it.
        mPage = page;
    }

    public void loadPage() {
        getBrowserView().loadUrl(getPage());
    }

    @Override
    public boolean onRightSwipe() {
        // A right swipe does nothing.
        return false;
    }

    @Override
    public boolean onLeftSwipe() {
        WebView browserView = getBrowserView();
        if (browserView != null) {
            // Goes back only when the WebView has history. It returns false in both cases.
            if (browserView.canGoBack()) {
                browserView.goBack();
            }
        }
        return false;
    }
}
