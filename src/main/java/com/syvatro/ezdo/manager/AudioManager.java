/*
 * Plays a bundled alert sound as an app-wide singleton and negotiates audio focus with the
 * platform while it plays. playAlert sets the playing flag, asks for focus on the music stream and
 * starts a MediaPlayer that is created on first use. stopAlert clears the flag, gives up focus and
 * releases the player. Focus callbacks pause, duck, release or restart that same player, and the
 * mPlaying flag gates every start, so a focus gain that arrives after stopAlert does not replay
 * the sound. The player field is null whenever no usable player is held.
 */
package com.syvatro.ezdo.manager;

import android.content.Context;
import android.media.MediaPlayer;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.Trace;

@EBean(scope = EBean.Scope.Singleton)
public class AudioManager implements android.media.AudioManager.OnAudioFocusChangeListener {

    /**
     * Built with getClass(), so an instance created through the AudioManager_ subclass logs under
     * the subclass name.
     */
    private final String TAG = getClass().getName();

    /**
     * Filled by AudioManager_.init_ with the platform audio service and null until then.
     */
    @SystemService
    protected android.media.AudioManager mManager;

    @RootContext
    protected Context mContext;

    /**
     * Created on demand by initMediaPlayer and set back to null after every release, so a released
     * player is never started again.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * True between playAlert and stopAlert, and InitAndStartMediaPlayer starts playback only while
     * it is set.
     */
    private boolean mPlaying;

    public android.media.AudioManager getManager() {
        return mManager;
    }

    @Trace
    public void playAlert() {
        // Must be set before the start below, because InitAndStartMediaPlayer refuses to start
        // while this flag is false.
        setPlaying(true);

        int result = getManager().requestAudioFocus(this,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN);

        // A refused focus request is only logged, and the alert still plays.
        if (result != android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "could not get audio focus");
        }

        InitAndStartMediaPlayer();
    }

    protected boolean isMediaPlaying() {
        MediaPlayer mediaPlayer = getMediaPlayer();

        // Returns false when no player exists yet, so it never dereferences null.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    @Trace
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case android.media.AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                InitAndStartMediaPlayer();

                // Restores full volume after a duck to 0.1 in the CAN_DUCK branch, and also
                // applies to a player that was only paused.
                getMediaPlayer().setVolume(1.0f, 1.0f);
                break;

            case android.media.AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (getMediaPlayer() != null) {
                    if (isMediaPlaying()) {
                        getMediaPlayer().stop();
                    }

                    // A released player cannot be reused, so the field is cleared and the next
                    // start builds a fresh one.
                    getMediaPlayer().release();
                    setMediaPlayer(null);
                }
                break;

            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (getMediaPlayer() != null && isMediaPlaying()) {
                    // The player is kept, so a later AUDIOFOCUS_GAIN resumes it from the paused
                    // position if an alert is still requested.
                    getMediaPlayer().pause();
                }
                break;

            case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (getMediaPlayer() != null && isMediaPlaying()) {
                    getMediaPlayer().setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Trace
    protected void initMediaPlayer() {
        // MediaPlayer.create returns an already prepared player for the raw alert resource, or
        // null if creation fails, and InitAndStartMediaPlayer tolerates that null.
        setMediaPlayer(MediaPlayer.create(getContext(), R.raw.alert));
    }

    protected void InitAndStartMediaPlayer() {
        if (getMediaPlayer() == null) {
            initMediaPlayer();
        }

        MediaPlayer mediaPlayer = getMediaPlayer();

        // Starts only when a player exists, it is not already playing and an alert is still
        // wanted. For example, after stopAlert a focus gain creates a player but leaves it silent.
        if (mediaPlayer != null && !isMediaPlaying() && isPlaying()) {
            mediaPlayer.start();
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Trace(level = android.util.Log.DEBUG, tag = "EZDO STOP ALERT")
    public void stopAlert() {
        setPlaying(false);
        // Focus is abandoned before the player is released, so no focus callback reaches a player
        // that is being torn down.
        getManager().abandonAudioFocus(this);

        if (getMediaPlayer() != null) {

            boolean playing = isMediaPlaying();

            if (playing) {
                // stop playback
                getMediaPlayer().stop();
            }
            // A finished or paused player is released too.
            getMediaPlayer().release();
            setMediaPlayer(null);
        }
    }

    /**
     * Only the current player gets the listener, so call this after playAlert has created it. A
     * player rebuilt after a permanent focus loss has no listener.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        MediaPlayer mediaPlayer = getMediaPlayer();

        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    private MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    private void setMediaPlayer(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }
}
