/*
 * Recomputes the X-UA value for each request and adds it to a rebuilt copy of the request.
 */
package com.tds.common.net.intercerptor;

import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;

import java.io.IOException;
import java.util.Collections;

/**
 * Adds the X-UA header to every request.
 */
public class AddXUAInterceptor implements TdsHttp.Interceptor {
    private final XUAParams xuaParams;

    public AddXUAInterceptor(XUAParams xuaParams) {
        this.xuaParams = xuaParams;
    }

    @Override
    public TdsHttp.Response intercept(Chain chain) throws IOException {
        TdsHttp.Request request = chain.request();
        // A Request's headers cannot be changed, so a copy is built; X-UA is added after the
        // existing headers and replaces any X-UA already present.
        return chain.proceed(new TdsHttp.Request.Builder()
                .url(request.url())
                .addHeaders(request.headers)
                .addHeaders(Collections.singletonMap("X-UA", xuaParams.getXUAValue()))
                .method(request.method(), request.body)
                .build());
    }
}
