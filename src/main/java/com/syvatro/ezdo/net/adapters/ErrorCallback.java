/*
 * Sorts a REST failure into handler hooks and sends nearly every path to onSinglePointError with a
 * message, a code slot and the cause. onFailed dispatches on type. RestClientException goes
 * through onRestException, which splits network failures (ResourceAccessException) from HTTP
 * status failures, while other Exceptions and null go to generic handlers. A Throwable that is not
 * an Exception is only logged. A 400 response body is parsed as JSON for a Message field, and
 * other statuses use the body or the status text. Subclasses override the protected hooks to
 * change messages or react to particular codes.
 */
package com.syvatro.ezdo.net.adapters;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvatro.ezdo.util.Log;

import java.io.StringReader;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

public class ErrorCallback<T> extends RestCallbackAdapter<T> {
    public static final int HTTP_BAD_REQUEST = 400;
    public static final String MESSAGE = "Message";

    @Override
    public void onFailed(Throwable exception) {
        // The base adapter logs every failure before dispatch.
        super.onFailed(exception);
        if(exception != null) {
            if(exception instanceof Exception) {
                if(exception instanceof RestClientException) {
                    onRestException((RestClientException) exception);
                } else {
                    onRuntimeException((Exception) exception);
                }
            } else {
                // Errors are logged here and never reach onSinglePointError.
                onCriticalException(exception);
            }
        } else {
            onEmptyException();
        }
    }

    protected void onCriticalException(Throwable exception) {
        Log.e(TAG, "onCriticalException", exception);
    }

    protected void onRestException(RestClientException exception) {
        if(exception instanceof ResourceAccessException) {
            onIoException((ResourceAccessException) exception);
        } else if(exception instanceof HttpStatusCodeException) {
            onHttpException((HttpStatusCodeException) exception);
        } else {
            // Any other RestClientException, such as a conversion failure, takes the generic path
            // and reports its own message.
            onRuntimeException(exception);
        }
    }

    protected void onHttpException(HttpStatusCodeException exception) {
        final HttpStatus statusCode = exception.getStatusCode();
        if(statusCode != null) {
            final HttpStatus.Series series = statusCode.series();
            if(series != null) {
                handleErrorCode(exception);
            } else {
                onRuntimeException(exception);
            }
        } else {
            onRuntimeException(exception);
        }
    }

    protected void handleErrorCode(HttpStatusCodeException exception) {
        final HttpStatus statusCode = exception.getStatusCode();
        final int value = statusCode.value();
        // Only exactly 400 takes the JSON path; a 401 or 409, for example, uses the
        // body-or-status-text string instead.
        if(value == HTTP_BAD_REQUEST) {
            handleModelError(exception);
        } else {
            final String errorString = getErrorString(exception, statusCode);
            handleErrorCode(exception, errorString);
        }
    }

    // a 400 response carries a JSON body with model errors
    protected void handleModelError(HttpStatusCodeException exception) {
        final String content = exception.getResponseBodyAsString();
        Gson gson = new Gson();
        try{
            // Malformed JSON, or any exception thrown inside onModelError, is caught below and
            // sent to onRuntimeException wrapped in a new Exception.
            Map<String, Object> errorMap = gson.fromJson(new StringReader(content), Map.class);
            onModelError(errorMap, exception);
        } catch (Exception e) {
            onRuntimeException(new Exception(e));
        }
    }

    protected void onModelError(Map errorMap, HttpStatusCodeException exception) {
        Log.i(TAG, "onModelError:" + errorMap.toString());
        String message = null;
        if(errorMap.containsKey(MESSAGE)) {
            // The value is cast to String, so a non-string Message throws and ends up in the catch
            // of handleModelError.
            message = (String) errorMap.get(MESSAGE);
        }
        // 400 is passed as the code, while the other paths pass 0.
        onSinglePointError(message, HTTP_BAD_REQUEST, exception);
    }

    protected void handleErrorCode(HttpStatusCodeException exception, String errorString) {
        Log.i(TAG, "handleErrorCode: " + errorString, exception);
        // The code slot is 0 here, so a handler that needs the status reads it from the exception.
        onSinglePointError(errorString, 0, exception);
    }

    protected String getErrorString(HttpStatusCodeException exception, HttpStatus statusCode) {
        String errorString = exception.getResponseBodyAsString();
        // The status text is used only when the body is empty; for example, a 500 with an HTML
        // body passes that whole body as the message.
        if(TextUtils.isEmpty(errorString)) {
            errorString = exception.getStatusText();
        }
        return errorString;
    }

    protected void onIoException(ResourceAccessException exception) {
        Log.w(TAG, "onIoException", exception);
        handleErrorException(exception);
    }

    /**
     * Used when the argument's static type is Exception, which is how onRuntimeException calls it.
     * The message is then the outer exception's own.
     */
    protected void handleErrorException(Exception exception) {
        final String errorString = getErrorString(exception);
        handleErrorException(exception, errorString);
    }

    /**
     * Chosen only when the static type is ResourceAccessException, as in onIoException. It reports
     * the innermost cause's message, e.g. an UnknownHostException's text rather than the
     * wrapper's.
     */
    protected void handleErrorException(ResourceAccessException exception) {
        final Throwable cause = exception.getMostSpecificCause();
        final String errorString = getErrorString(cause);
        handleErrorException(exception, errorString);
    }

    protected void handleErrorException(Exception exception, String errorString) {
        Log.w(TAG, "handleErrorException", exception);
        onSinglePointError(errorString, 0, exception);
    }

    protected  String getErrorString(Throwable cause) {
        // May be null, and the handlers pass that on as the message.
        return cause.getMessage();
    }

    protected void onRuntimeException(Exception exception) {
        Log.e(TAG, "onRuntimeException", exception);
        handleErrorException(exception);
    }

    protected void onEmptyException() {
        Log.wtf(TAG, "onEmptyException");
        // This is the only path with a null cause, and its fixed text is never localized.
        onSinglePointError("Unknown state", 0, null);
    }

    /**
     * The final hook for every reported error. The base only logs, so subclasses override it to
     * show the message.
     */
    protected void onSinglePointError(String errorString, int codeIfPresent, Throwable cause) {
        Log.i(TAG, "onSinglePointError " + errorString);
    }
}
