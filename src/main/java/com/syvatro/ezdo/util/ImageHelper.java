package com.syvatro.ezdo.util;

import android.text.TextUtils;

import org.androidannotations.annotations.EBean;

/**
 * Turns the image paths the server sends into URLs for the image loader.
 */
@EBean
public class ImageHelper {

    /**
     * A null or empty path is returned as is, and an http(s) URL unchanged. A relative path is
     * resolved against AppConfig.URL_CONTENT_ROOT, e.g. "/img/1.png" gives
     * "http://content-root.example/img/1.png".
     */
    public String makeImgUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return path;
        }
        return AppConfig.URL_CONTENT_ROOT + (path.startsWith("/") ? "" : "/") + path;
    }
}
