/*
 * Attaches the stored token to each outgoing REST request as an Authorization header, but only
 * when the AuthStore reports credentials. Otherwise the request is passed on unchanged. The
 * AuthStore and context are filled in by the generated TokenAuthInterceptor_ subclass, so an
 * instance built directly would have a null store and fail in intercept.
 */
package com.syvatro.ezdo.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@EBean(scope = EBean.Scope.Singleton)
public class TokenAuthInterceptor implements ClientHttpRequestInterceptor {

    @Bean
    protected AuthStore mAuthStore;

    @RootContext
    protected Context mContext;


    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        final HttpHeaders headers = request.getHeaders();
        final AuthStore authStore = getAuthStore();
        // The token is read before the credentials check, so it is fetched even when it goes
        // unused.
        String token = authStore.getToken();
        Log.d(null,  "setting token");
        // hasCredentials, not the token value, decides whether the header is set.
        if (authStore.hasCredentials()) {
            final HttpAuthentication headerAuth = new HttpTokenAuthentication(token);
            headers.setAuthorization(headerAuth);
            Log.d(null,  "headerAuth token set");
        }

        // Execution continues in both cases, so a missing token never blocks the request.
        return execution.execute(request, body);
    }

    public AuthStore getAuthStore() {
        return mAuthStore;
    }

    public Context getContext() {
        return mContext;
    }
}
