/*
 * Holds fixed app settings: an issue-tracking switch and the root for content addresses.
 */
package com.syvatro.ezdo.util;

public final class AppConfig {

    private AppConfig() {
        // Constant class
    }

    public static final boolean TRACK_ISSUES = true;
    public static final String URL_CONTENT_ROOT = "http://content-root.example";
}
