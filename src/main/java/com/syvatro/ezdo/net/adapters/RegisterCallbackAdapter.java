/*
 * Error callback for registration requests that yield UserData. A 409 maps to the busy_name text
 * and also fires OnBusyUsername. Other 4xx codes map to model_invalid, except 400, which
 * ErrorCallback parses as JSON. 5xx keeps server_error.
 */
package com.syvatro.ezdo.net.adapters;

import android.content.Context;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.UserData;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class RegisterCallbackAdapter
        extends LocalizedErrorCallback<UserData> {

    public static final int HTTP_CONFLICT = 409;

    public RegisterCallbackAdapter(Context context) {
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
        // The regular error path through onSinglePointError runs for every code; 409 only adds the
        // OnBusyUsername call after it.
        if(code == HTTP_CONFLICT) {
            super.handleErrorCode(exception, errorString);
            OnBusyUsername(errorString);
        } else {
            super.handleErrorCode(exception, errorString);
        }
    }

    /**
     * Empty by default. For a 409, errorString is the localized busy_name text.
     */
    protected void OnBusyUsername(String errorString) {
    }

    protected static class Localization extends LocalizationHelper {
        public Localization(Context context) {
            super(context);
        }

        @Override
        protected String getErrorForCode(int code) {
            switch (code) {
                // HTTP_CONFLICT is the outer class constant, so both this mapping and the callback
                // check use 409.
                case HTTP_CONFLICT:
                    return getResources().getString(R.string.busy_name);
                default:
                    return super.getErrorForCode(code);
            }
        }

        @Override
        protected String getErrorForCodeGroup(HttpStatus.Series series) {
            // Series other than CLIENT_ERROR use the base mapping, which covers only server
            // errors.
            switch (series) {
                case CLIENT_ERROR:
                    return getResources().getString(R.string.model_invalid);
                default:
                    return super.getErrorForCodeGroup(series);
            }
        }
    }
}
