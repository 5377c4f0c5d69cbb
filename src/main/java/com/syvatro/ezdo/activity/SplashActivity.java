/*
 * Shows a full-screen splash of three image pages in a ViewPager and closes it when the user
 * swipes right on, or moves forward from, the last page. Touches reach one GestureDetector both
 * from dispatchTouchEvent and from the touch-detector wrapper's intercept listener. Closing stops
 * the alert audio, hands any plan id saved in the "IR_SETTINGS" preferences to the main screen,
 * and finishes with a slide animation. The PERSISTENT intent extra keeps the back key on the pages
 * instead of leaving.
 */
package com.syvatro.ezdo.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.SplashImageFragment;
import com.syvatro.ezdo.fragment.SplashImageFragment_;
import com.syvatro.ezdo.manager.AudioManager;
import com.syvatro.ezdo.widget.LinearLayoutWrapper;
import com.syvatro.ezdo.widget.helper.SwipeGestureDetector;

import java.util.List;
import java.util.Vector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Splash screen that shows a series of image pages
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity implements SwipeGestureDetector.LeftRightGestureListener {

    /**
     * Intent extra key; when true, back on the first page stays put instead of finishing.
     */
    public static final String PERSISTENT = "persistent";
    private boolean persistent;
    private GestureDetector mGestureDetector;

    /**
     * Builds its three pages once, in the constructor, and hands the same instances back from
     * getItem, so pager positions 0, 1 and 2 hold pages numbered 1, 2 and 3.
     */
    public static class SplashFragmentPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new Vector<Fragment>();

        public SplashFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(getImageFragment(1));
            fragments.add(getImageFragment(2));
            fragments.add(getImageFragment(3));
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        
        /**
         * Page numbers start at 1, one ahead of the pager position, and reach the fragment under
         * the "page" key.
         */
        public Fragment getImageFragment(int pageNum){
            Bundle args = new Bundle();
            args.putInt("page", pageNum);
            SplashImageFragment fragment = SplashImageFragment_.builder().build();
            fragment.setArguments(args);
            return fragment;
        }
    }
    private SplashFragmentPagerAdapter adapterViewPager;
    @ViewById(R.id.pager)
    protected ViewPager mPager;
    @ViewById(R.id.touchDetector)
    protected LinearLayoutWrapper mTouchDetector;
    
    @Bean
    protected AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate so the flag is already set while the base class
        // and view setup run; with no extras or no key it stays false.
        if(getIntent().getExtras() != null){
            boolean isPersistent = getIntent().getExtras().getBoolean(SplashActivity.PERSISTENT, false);
            this.setPersistent(isPersistent);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the pager and the swipe detection
     */
    @AfterViews
    protected void initPager(){
        adapterViewPager = new SplashFragmentPagerAdapter(getSupportFragmentManager());
        final ViewPager viewPager = getViewPager();
        viewPager.setAdapter(adapterViewPager);
        // This activity is the detector's LeftRightGestureListener, so recognised swipes land in
        // onRightSwipe and onLeftSwipe.
        mGestureDetector = new GestureDetector(this,new SwipeGestureDetector(this));
        // Events seen by the wrapper's intercept hook go to the same detector, and its answer is
        // handed back to the wrapper.
        getTouchDetector().setOnInterceptTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
        hideStatusBar();
    }

    // Hide status bar
    private void hideStatusBar() {
        // API 16 is Jelly Bean, the first level with SYSTEM_UI_FLAG_FULLSCREEN; older devices get
        // the window flag.
        if (Build.VERSION.SDK_INT >= 16) {
            hideStatusBarModern();
        } else {
            hideStatusBarLegacy();
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hideStatusBarModern() {
        final View v = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        v.setSystemUiVisibility(uiOptions);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
    @SuppressWarnings("deprecation")
    private void hideStatusBarLegacy() {
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void inflateBaseLayout(){
        // DO NOT EXECUTE SUPER METHOD
        // No Header or Footer...
    }
    
    /**
     * Returns the ViewPager for the page
     */
    public ViewPager getViewPager() {
        return mPager;
    }
    
    /**
     * Dispatches the {@link MotionEvent} to the {@link GestureDetector} to allow the activity to react
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // If the detector reports the event as handled, the views never receive it; otherwise
        // normal dispatch continues.
        boolean handled = (mGestureDetector.onTouchEvent(ev));
        if(!handled) handled = super.dispatchTouchEvent(ev);
        return handled;
    }
    
    /**
     * On Swipe to the right past the last page, the splash is closed
     */
    @Override
    public boolean onRightSwipe(){
        // An index above 1 means index 2, the last of the three pages, where the swipe closes the
        // splash and is consumed; on indexes 0 and 1 it returns false and the gesture is left
        // unhandled.
        boolean handled = true;
        int currentPage = getCurrentPage();
        if(currentPage > 1){
            closeSplash();
        } else handled = false;
        return handled;
    }
    /**
     * Swipes to the left are not handled
     */
    @Override
    public boolean onLeftSwipe() {
        return false;
    }
    
    public int getCurrentPage() {
        ViewPager pager = getViewPager();
        return pager.getCurrentItem();
    }

    /**
     * Moves forward one page, from index 0 to 1 or from 1 to 2; on index 2, the last page, it
     * closes the splash instead.
     */
    public void nextPage() {
        int page = getCurrentPage();
        if(page > 1){
            closeSplash();
        } else {
            getViewPager().setCurrentItem(page+1);
        }
    }
    public void prevPage() {
        int page = getCurrentPage();
        if(page > 0){
            getViewPager().setCurrentItem(page-1);
        }
    }
    
    /**
     * Goes back one page, leaving the activity only from the first page
     */
    @Override
    public void onBackPressed(){
        // Finish activity only if not in persistent mode.
        if(isPersistent() || getCurrentPage() > 0){
            // In persistent mode on page 0 prevPage does nothing, so back is swallowed; only a
            // non-persistent splash on page 0 lets back finish the activity.
            prevPage();
        } else {
            super.onBackPressed();    
        }
    }
    
    /**
     * Closes the splash, opening the main screen if a plan is pending
     */
    private void closeSplash() {
        stopAudio();
        
        SharedPreferences prefs = getSharedPreferences("IR_SETTINGS", 0);
        // -1 marks that no plan is waiting; the friend id uses the same default when absent.
        long planId = prefs.getLong("IR_PLAN_ID", -1);
        if(planId != -1){
            long friendId = prefs.getLong("IR_FRIEND_ID", -1);
            // Both keys are removed and committed synchronously before the main screen starts, so
            // a pending plan is handed on only once.
            prefs.edit().remove("IR_PLAN_ID").remove("IR_FRIEND_ID").commit();
            // CLEAR_TOP with NEW_TASK brings MainActivity_ up in a task, clearing activities above
            // an existing instance, with the plan and friend ids as extras.
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                                      .extra("IR_PLAN_ID", planId)
                                      .extra("IR_FRIEND_ID", friendId).start();
        }
        finish();
    }

    /**
     * Overrides the finish method to allow animation
     */
    @Override
    public void finish(){
        super.finish();
        // overridePendingTransition has to follow finish directly for the slide animation to
        // replace the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    
    /**
     * Starts playing the default alert
     */
    public void startAudio(){
        AudioManager audioManager = getAudioManager();
        audioManager.playAlert();
        // Attached after playback starts, so stopAudio runs when the alert ends on its own.
        audioManager.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopAudio();
            }
        });
    }
    
    /**
     * Stops the playing of the alert
     */
    public void stopAudio(){
        AudioManager audioManager = getAudioManager();
        audioManager.stopAlert();
    }
    
    /**
     * Whether back navigation stays within the splash pages
     */
    public boolean isPersistent() {
        return persistent;
    }
    /**
     * Whether back navigation stays within the splash pages
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
    public LinearLayoutWrapper getTouchDetector() {
        return mTouchDetector;
    }
    public AudioManager getAudioManager() {
        return mAudioManager;
    }
    
}
