/*
 * Adds two headers to outgoing Spring REST requests: Accept-Language, built once from the device
 * locale, and LocalTime, carrying the current device time. setupLocale computes the language after
 * AndroidAnnotations injects the root context, so intercept only reads the cached value. If the
 * configuration has no locale, the language stays null and only the time header is added.
 */
package com.syvatro.ezdo.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * A single shared instance means setupLocale runs once, so the language reflects the locale at
 * injection time rather than at each request.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TimeAndLocaleInterceptor implements ClientHttpRequestInterceptor {

    public static final String HEADER_LOCAL_TIME = "LocalTime";
    /**
     * ISO-8601 date-time with milliseconds and the zone offset, formatted in the default time
     * zone.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = ISODateTimeFormat.dateTime();

    @RootContext
    protected Context mContext;

    /**
     * Null until setupLocale finds a locale, and null for good if it finds none.
     */
    private String mLanguage;

    /**
     * Must run after injection, because getContext returns null until mContext is set.
     */
    @AfterInject
    protected void setupLocale() {
        final Context context = getContext();
        final Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            // Language and country joined by a dash, e.g. "en" and "US" give "en-US"; a locale
            // without a country gives the language alone.
            mLanguage = TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                    : String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        }
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        final HttpHeaders headers = request.getHeaders();
        final String language = getLanguage();
        // With a null language the Accept-Language header is left as the request already had it.
        if (language != null) {
            headers.setAcceptLanguage(mLanguage);
        }
        // Set on every request, including those without a language, and replaces any earlier value
        // under the same name.
        headers.set(HEADER_LOCAL_TIME, DateTime.now().toString(DATE_TIME_FORMATTER));
        return execution.execute(request, body);
    }

    public Context getContext() {
        return mContext;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
