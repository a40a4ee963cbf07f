/*
 * Asks the provider for the current account on each request and, when there is one, sends a
 * rebuilt copy carrying the account's auth headers.
 */
package com.tds.common.net.intercerptor;

import com.tds.common.net.TdsHttp;
import com.tds.common.account.TdsAccount;

import java.io.IOException;

/**
 * Adds the account's auth headers. The provider is asked on every request; no account, no headers.
 */
public class AuthInterceptor implements TdsHttp.Interceptor {
    private final TDSAccountProvider provider;

    public AuthInterceptor(TDSAccountProvider provider) {
        this.provider = provider;
    }

    @Override
    public TdsHttp.Response intercept(Chain chain) throws IOException {
        TdsHttp.Request request = chain.request();
        TdsAccount<?> account = provider.getTdsAccount();
        if (account == null) {
            return chain.proceed(request);
        }
        // Account headers go in after the request's own, so on a name clash the account's value
        // wins; a null header map from the account adds nothing.
        return chain.proceed(new TdsHttp.Request.Builder()
                .url(request.url())
                .addHeaders(request.headers)
                .addHeaders(account.getAuthHeaders())
                .method(request.method(), request.body)
                .build());
    }

    public interface TDSAccountProvider {
        TdsAccount<?> getTdsAccount();
    }
}
