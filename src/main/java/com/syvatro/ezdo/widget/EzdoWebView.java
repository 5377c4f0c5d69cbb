/*
 * WebView subclass with no behavior of its own; each constructor passes its arguments straight to
 * WebView so the view can be created from code or inflated from XML.
 */
package com.syvatro.ezdo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EzdoWebView
    extends WebView
{

    public EzdoWebView(Context context) {
        super(context);
    }

    public EzdoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EzdoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The privateBrowsing form calls the matching WebView constructor, which the platform marks
     * deprecated; the annotation ties it to the Honeycomb API level.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Deprecated
    public EzdoWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }
}
