// Stand-in for the YouTube player API's com.google.android.youtube.player.YouTubePlayerSupportFragment:
// a support Fragment with an empty view. initialize reports success on the main thread with a
// player that tells the app's state listener the cued video loaded.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    private static class Player implements YouTubePlayer {

        private PlayerStateChangeListener stateChangeListener;

        @Override
        public void addFullscreenControlFlag(int flag) {
            // No fullscreen here.
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // No controls are drawn.
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            // No controls are drawn.
        }

        /**
         * Loading is reported later on the main thread, like a real load, so a listener set just
         * after this call still hears it.
         */
        @Override
        public void cueVideo(final String videoId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (stateChangeListener != null) {
                        stateChangeListener.onLoading();
                        stateChangeListener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            // Never goes fullscreen, so never called.
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            // Nothing plays, so never called.
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateChangeListener = listener;
        }
    }
}
