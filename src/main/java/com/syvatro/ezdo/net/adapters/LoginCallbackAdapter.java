/*
 * Error callback for login requests that yield UserData. A 403 maps to the
 * invalid-user-or-password text and also fires onInvalidCredentials. Other 4xx codes map to
 * model_invalid, except 400, which ErrorCallback sends down its JSON path. 5xx keeps the inherited
 * server_error text.
 */
package com.syvatro.ezdo.net.adapters;

import android.content.Context;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.UserData;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class LoginCallbackAdapter
    extends LocalizedErrorCallback<UserData> {

    public static final int HTTP_FORBIDDEN = 403;

    public LoginCallbackAdapter(Context context) {
        super(context);
    }

    @Override
    protected LocalizationHelper createHelper() {
        return new Localization(getContext());
    }

    @Override
    protected void handleErrorCode(HttpStatusCodeException exception, String errorString) {
        final HttpStatus httpCode = exception.getStatusCode();
        final int code = httpCode.value();
        // Both branches call super. For 403, onSinglePointError runs first and
        // onInvalidCredentials follows, so a subclass receives both.
        if(code == HTTP_FORBIDDEN) {
            super.handleErrorCode(exception, errorString);
            onInvalidCredentials(errorString);
        } else {
            super.handleErrorCode(exception, errorString);
        }
    }

    /**
     * Empty by default. errorString is the localized invalid-credentials text, because the helper
     * maps 403 before the base string is considered.
     */
    protected void onInvalidCredentials(String errorString) {
    }

    protected static class Localization
        extends LocalizedErrorCallback.LocalizationHelper {

        public static final int HTTP_FORBIDDEN = 403;

        public Localization(Context context) {
            super(context);
        }

        @Override
        protected String getErrorForCode(int code) {
            switch (code) {
                case HTTP_FORBIDDEN:
                    return getResources().getString(R.string.login_user_or_password_invalid);
                default:
                    return super.getErrorForCode(code);
            }
        }

        @Override
        protected String getErrorForCodeGroup(HttpStatus.Series series) {
            // Any series other than CLIENT_ERROR, including SERVER_ERROR, is handled by the base
            // mapping.
            switch (series) {
                case CLIENT_ERROR:
                    return getResources().getString(R.string.model_invalid);
                default:
                    return super.getErrorForCodeGroup(series);
            }
        }
    }
}
