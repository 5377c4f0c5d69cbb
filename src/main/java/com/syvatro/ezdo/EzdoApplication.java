package com.syvatro.ezdo;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvatro.ezdo.util.AppConfig;

import org.androidannotations.annotations.EApplication;

@EApplication
public class EzdoApplication extends Application {

    private DisplayImageOptions mDefaultImageOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppConfig.TRACK_ISSUES) {
            Crashlytics.start(this);
        }
        // Images are cached in memory and on disc; VideoFragment reads pictures from the disc cache.
        mDefaultImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // displayImage throws until the loader is initialised.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(mDefaultImageOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Callers clone these options before changing them.
     */
    public DisplayImageOptions getDefaultImageOptions() {
        return mDefaultImageOptions;
    }
}
