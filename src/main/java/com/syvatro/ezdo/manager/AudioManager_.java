/*
 * Builds the one AudioManager instance on first request and wires the fields that the parent
 * expects. getInstance_ binds the instance to the application context instead of the caller's
 * context, then init_ fills the audio system service and mContext. The view-change notifier is
 * cleared during construction and restored afterward. Later calls return the same instance and
 * ignore their context argument.
 */
package com.syvatro.ezdo.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AudioManager_
        extends AudioManager {

    private static AudioManager_ instance_;

    private Context context_;

    private AudioManager_(Context context) {
        context_ = context;
    }

    public static AudioManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AudioManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mManager = ((android.media.AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        mContext = context_;
    }
}
