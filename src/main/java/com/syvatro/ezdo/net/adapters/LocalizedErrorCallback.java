/*
 * Replaces ErrorCallback's raw error strings with Android string resources where a mapping exists,
 * and falls back to the base strings otherwise. Both getErrorString overrides ask a
 * LocalizationHelper, which is created on first use from the context given to the constructor.
 * Subclasses swap in their own helper through createHelper to map particular codes. For HTTP
 * errors the helper tries the exact code first, then the status series.
 */
package com.syvatro.ezdo.net.adapters;

import android.content.Context;
import android.content.res.Resources;

import com.syvatro.ezdo.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.client.HttpStatusCodeException;

public class LocalizedErrorCallback<T>
    extends ErrorCallback<T> {

    private final Context mContext;
    /**
     * Null until the first error string is requested.
     */
    protected LocalizationHelper mHelper;

    public LocalizedErrorCallback(Context context) {
        mContext = context;
    }

    @Override
    protected String getErrorString(HttpStatusCodeException exception, HttpStatus statusCode) {
        final LocalizationHelper helper = getHelper();
        String errorString = helper.getMessage(statusCode);
        // Null means no resource applies. With the base helper, for example, a 404 falls back to
        // the body or status text, while a 503 gets server_error.
        if(errorString == null) {
            errorString = super.getErrorString(exception, statusCode);
        }
        return errorString;
    }

    @Override
    protected String getErrorString(Throwable cause) {
        final LocalizationHelper helper = getHelper();
        String errorString = helper.getErrorForException(cause);
        // The base helper maps every Exception, so the raw message is used only for a cause that
        // is not an Exception.
        if(errorString == null) {
            errorString = super.getErrorString(cause);
        }
        return errorString;
    }

    // =========================================================
    // helpers

    protected LocalizationHelper getHelper() {
        if(mHelper == null) {
            // getHelper calls createHelper only while mHelper is null, so once set the same helper
            // is reused.
            mHelper = createHelper();
        }
        return mHelper;
    }

    protected LocalizationHelper createHelper() {
        return new LocalizationHelper(getContext());
    }

    // =========================================================
    // getters

    protected Context getContext() {
        return mContext;
    }

    // =========================================================
    // helper classes

    protected static class LocalizationHelper {
        private final Resources mResources;

        protected LocalizationHelper(Context context) {
            mResources = context.getResources();
        }

        public String getMessage(HttpStatus statusCode) {
            final int code = statusCode.value();
            // A code-specific message wins over the series one; a subclass mapping 403, for
            // example, overrides its CLIENT_ERROR text for that code.
            String message = getErrorForCode(code);
            if (message == null) {
                final HttpStatus.Series series = statusCode.series();
                message = getErrorForCodeGroup(series);
            }
            return message;
        }

        protected String getErrorForCode(int code) {
            // The base has no per-code messages, so every code falls through to the series lookup.
            return null;
        }

        protected String getErrorForCodeGroup(HttpStatus.Series series) {
            String errorString = null;
            // Only the 5xx series has a mapping here; every other series returns null.
            if (series == HttpStatus.Series.SERVER_ERROR) {
                errorString = getResources().getString(R.string.server_error);
            }
            return errorString;
        }

        protected String getErrorForException(Throwable exception) {
            String errorString = null;
            // Every branch returns the same string, so any Exception subclass gets
            // connection_problem, and a Throwable that is not an Exception gets null.
            if(exception instanceof HttpMessageNotReadableException) {
                errorString = getResources().getString(R.string.connection_problem);
            } else if (exception instanceof UnknownHostException) {
                errorString = getResources().getString(R.string.connection_problem);
            } else if (exception instanceof SocketException) {
                errorString = getResources().getString(R.string.connection_problem);
            } else if (exception instanceof IOException) {
                errorString = getResources().getString(R.string.connection_problem);
            } else if (exception instanceof RuntimeException) {
                errorString = getResources().getString(R.string.connection_problem);
            } else if (exception instanceof Exception) {
                errorString = getResources().getString(R.string.connection_problem);
            }
            return errorString;
        }

        public Resources getResources() {
            return mResources;
        }

    }
}
