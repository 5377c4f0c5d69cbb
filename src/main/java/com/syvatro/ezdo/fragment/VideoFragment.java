/*
 * Shows an event's media. When the event has no video id, its picture is loaded into a preview
 * image; otherwise a YouTube player fragment is placed in the content container and initialized
 * with this fragment as the listener. Tapping the preview opens the cached image file in an
 * external viewer and records a tracking event. On successful initialization the player is
 * configured, the video is cued unless the player was restored, and each start of playback is
 * tracked. A recoverable failure shows the library's error dialog, whose result triggers another
 * initialization.
 */
package com.syvatro.ezdo.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvatro.ezdo.EzdoApplication_;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.util.ImageHelper;
import com.syvatro.ezdo.util.Log;
import com.syvatro.ezdo.util.TrackingEvents;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_video)
public class VideoFragment extends BaseFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code shared by the recovery dialog and onResult, so both must keep the same value.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @FragmentArg
    protected Event event;
    @ViewById(R.id.img)
    protected ImageView mPreviewView;
    @Bean
    protected ImageHelper mImageHelper;

    /**
     * Set only on the video path; it stays null for picture events, which is why onResult checks
     * it.
     */
    private YouTubePlayerSupportFragment mYouTubePlayerFragment;

    @AfterViews
    protected void initPreview() {
        Event event = getEvent();
        if (event != null) {
            String videoId = event.getVideoId();
            // A null or empty video id selects the picture path.
            if (TextUtils.isEmpty(videoId)) {

                String uri = makeImgUrl(event);

                // Copies the app's default options, then stretches the picture to the view bounds
                // and falls back to the default event drawable if loading fails.
                DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                        .cloneFrom(EzdoApplication_.getInstance().getDefaultImageOptions())
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .showImageOnFail(R.drawable.default_event)
                        .build();

                getImageLoader().displayImage(uri, getPreviewView(), imageOptions);

            } else {
                Log.d(TAG, "Youtube fragment init");

                setYouTubePlayerFragment(YouTubePlayerSupportFragment.newInstance());

                YouTubePlayerSupportFragment youTubePlayerFragment = getYouTubePlayerFragment();
                // Retaining the player fragment keeps it across configuration changes.
                // Initialization then reports wasRestored and the cue is skipped, leaving playback
                // where it was.
                youTubePlayerFragment.setRetainInstance(true);
                initYoutube(youTubePlayerFragment);
                // Replace rather than add means the player is the only child occupying the content
                // container.
                getChildFragmentManager().beginTransaction().replace(R.id.content, youTubePlayerFragment).commit();

            }
        }
    }

    @Click(R.id.img)
    protected void onImgClicked() {
        Event event = getEvent();
        if (event == null) {
            return;
        }
        String uri = makeImgUrl(event);
        // Looks up the disc cache entry for the same URL that initPreview displayed, so the viewer
        // is pointed at the cached copy of that picture.
        File file = ImageLoader.getInstance().getDiscCache().get(uri);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        startActivity(intent);

        // Tracking runs after the viewer is launched and re-reads the event for its plan and event
        // ids.
        TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.IMAGE_CLICKED, getEvent().getPlanId(), getEvent().getEventId());
    }

    private String makeImgUrl(Event event) {
        return getImageHelper().makeImgUrl(event.getAbsolutePictureUri());
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
        Log.i(TAG, "Youtube init success");
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
        youTubePlayer.addFullscreenControlFlag(4);
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        youTubePlayer.setShowFullscreenButton(true);
        final Event event = getEvent();
        if (event != null) {
            String videoId = event.getVideoId();
            // A restored player already holds its video, so cueing is skipped; cueVideo loads the
            // video without starting playback.
            if (!wasRestored) {
                youTubePlayer.cueVideo(videoId);
            }
        }
        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
                Log.d(TAG, "On fullscreen:" + b);
            }
        });
        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                Log.d(TAG, "On playing");
                HashMap<String, String> map = new HashMap<>();
                map.put("eventId", String.valueOf(event.getEventId()));
                map.put("planId", String.valueOf(event.getPlanId()));
                map.put("videoId", event.getVideoId());
                TrackingEvents.sendEvent(getActivity(), TrackingEvents.EventType.VIDEO_PLAY, map);
            }

            @Override
            public void onPaused() {
                Log.d(TAG, "On paused");
            }

            @Override
            public void onStopped() {
                Log.d(TAG, "On stopped");
            }

            @Override
            public void onBuffering(boolean b) {
                Log.d(TAG, "On buffering " + b);
            }

            @Override
            public void onSeekTo(int i) {
                Log.d(TAG, "On seek to " + i);
            }
        });
        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
                Log.d(TAG, "On loading");
            }

            @Override
            public void onLoaded(String s) {
                Log.d(TAG, "On loaded");
            }

            @Override
            public void onAdStarted() {
                Log.d(TAG, "On ad started");
            }

            @Override
            public void onVideoStarted() {
                Log.d(TAG, "On video started");
            }

            @Override
            public void onVideoEnded() {
                Log.d(TAG, "On video ended");
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                Log.d(TAG, "On error " + errorReason);
            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // User-recoverable problems get the library's dialog, whose outcome comes back through
        // onActivityResult with RECOVERY_DIALOG_REQUEST.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
        } else {
            try {
                // getString needs the fragment to be attached, so the message is only built while
                // it is added; any exception while showing it is swallowed.
                if (isAdded()) {
                    String errorMessage = getString(R.string.error_player, youTubeInitializationResult.toString());
                    showToast(errorMessage);
                }
            } catch (Exception ignore) {
            }
        }
    }

    @OnActivityResult(RECOVERY_DIALOG_REQUEST)
    void onResult(int resultCode, Intent data) {
        YouTubePlayerSupportFragment youTubePlayerFragment = getYouTubePlayerFragment();
        if (youTubePlayerFragment != null) {
            initYoutube(youTubePlayerFragment);
        }
    }

    private void initYoutube(YouTubePlayerSupportFragment youTubePlayerFragment) {
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    public Event getEvent() {
        return event;
    }

    public ImageHelper getImageHelper() {
        return mImageHelper;
    }

    public ImageView getPreviewView() {
        return mPreviewView;
    }

    protected ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public YouTubePlayerSupportFragment getYouTubePlayerFragment() {
        return mYouTubePlayerFragment;
    }

    public void setYouTubePlayerFragment(YouTubePlayerSupportFragment youTubePlayerFragment) {
        mYouTubePlayerFragment = youTubePlayerFragment;
    }

    /**
     * Only logs the new configuration; nothing is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged" + newConfig);
    }
}
