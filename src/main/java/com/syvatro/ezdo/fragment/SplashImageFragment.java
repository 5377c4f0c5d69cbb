/*
 * Shows one page of the splash sequence hosted by SplashActivity: the page argument picks the
 * image, and the last page adds a sound toggle and a start button. Button sizes and top margins
 * are scaled from a 480 by 800 design grid to the container's measured size. That size is zero
 * until layout has run, so the scaling is redone once on the first global layout pass and again on
 * every resume. Clicks are forwarded to the activity, which owns audio playback and page
 * switching.
 */
package com.syvatro.ezdo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.activity.SplashActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_splash_image)
public class SplashImageFragment extends BaseFragment {

    @ViewById(R.id.image)
    protected ImageView mImage;
    @ViewById(R.id.play)
    protected ImageView mButtonPlay;
    @ViewById(R.id.start)
    protected ImageView mButtonStart;
    @ViewById(R.id.next)
    protected ImageView mButtonNext;
    @ViewById(R.id.splashContainer)
    protected RelativeLayout container;

    private SplashActivity activity;
    private boolean isPlaying;

    @AfterViews
    public void init() {

        // The container's context is cast to SplashActivity, so this fragment only works inside
        // that activity; every click handler relies on this reference.
        activity = (SplashActivity) getContainer().getContext();

        // Pages 1 to 3 get an image; any other value leaves the image view as the layout set it.
        // Only page 3 reveals the play and start buttons.
        int page = getArguments().getInt("page");
        ImageView image = getImage();
        switch (page) {
            case 1:
                image.setImageResource(R.drawable.splash1);
                break;
            case 2:
                image.setImageResource(R.drawable.splash2);
                break;
            case 3:
                image.setImageResource(R.drawable.splash3);
                getButtonPlay().setVisibility(View.VISIBLE);
                getButtonStart().setVisibility(View.VISIBLE);
                break;
        }

        placeButtons();
        getButtonNext().setVisibility(View.VISIBLE);

        ViewTreeObserver vto = getContainer().getViewTreeObserver();
        // Measured sizes are still zero at this point, so the buttons get zero size until this
        // listener re-runs placeButtons after the first layout. The listener then unregisters
        // itself so later layouts do not rescale again. API 16 renamed the removal method, hence
        // the version branch.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                placeButtons();
                if (Build.VERSION.SDK_INT >= 16) {
                    getContainer().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getContainer().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        placeButtons();
    }

    @AfterViews
    protected void placeButtons() {
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();

        ImageView btn = getButtonNext();
        int h = 66;
        int w = 66;
        int mT = 38;
        btn.getLayoutParams().height = height * h / 800;
        btn.getLayoutParams().width = width * w / 480;
        ((RelativeLayout.LayoutParams) btn.getLayoutParams()).setMargins(0, height * mT / 800, 0, 0);
        btn.requestLayout();

        btn = getButtonPlay();
        h = 43;
        w = 133;
        mT = 222;
        btn.getLayoutParams().height = height * h / 800;
        btn.getLayoutParams().width = width * w / 480;
        ((RelativeLayout.LayoutParams) btn.getLayoutParams()).setMargins(0, height * mT / 800, 0, 0);
        btn.requestLayout();

        btn = getButtonStart();
        h = 57;
        w = 223;
        mT = 281;
        btn.getLayoutParams().height = height * h / 800;
        btn.getLayoutParams().width = width * w / 480;
        ((RelativeLayout.LayoutParams) btn.getLayoutParams()).setMargins(0, height * mT / 800, 0, 0);
        btn.requestLayout();
    }

    @Click(R.id.play)
    protected void playClick(){
        ImageView imageView = getButtonPlay();
        // The toggle state lives only in this fragment, so a new instance starts with sound off
        // and shows the off drawable.
        isPlaying = !isPlaying;
        if (isPlaying) {
            imageView.setImageResource(R.drawable.splash_button_on);
            startAudio();
        } else {
            imageView.setImageResource(R.drawable.splash_button_off);
            stopAudio();
        }
    }

    private void startAudio() {
        activity.startAudio();
    }

    private void stopAudio() {
        activity.stopAudio();
    }

    @Click(R.id.next)
    protected void nextClick() {
        activity.nextPage();
    }

    @Click(R.id.start)
    protected void startClick(){
        nextClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public ImageView getImage() {
        return mImage;
    }

    public ImageView getButtonPlay() {
        return mButtonPlay;
    }

    public ImageView getButtonStart() {
        return mButtonStart;
    }

    public ImageView getButtonNext() {
        return mButtonNext;
    }

    public RelativeLayout getContainer() {
        return container;
    }
}
