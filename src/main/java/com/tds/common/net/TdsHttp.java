/*
 * Builds immutable requests, runs them through a client's interceptor list and sends them with
 * OkHttp, giving back status, reason and body text. Client.execute starts a chain at index 0; each
 * chain's proceed hands the request to the interceptor at its index, together with a chain one
 * step further along, and the chain past the last interceptor sends. Any interceptor may swap the
 * request before proceeding or answer without proceeding.
 */
package com.tds.common.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * A small HTTP layer over OkHttp: a request passes through the client's interceptors in the order
 * they were added, then goes out through OkHttp.
 */
public class TdsHttp {
    /**
     * Every non-null body is sent with this content type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Client.Builder newClientBuilder() {
        return new Client.Builder();
    }

    public interface Interceptor {
        Response intercept(Chain chain) throws IOException;

        interface Chain {
            Request request();

            Response proceed(Request request) throws IOException;
        }
    }

    public static class Request {
        private final String url;
        private final String method;
        public final Map<String, String> headers;
        /**
         * The JSON text sent as the body, or null for none.
         */
        public final String body;

        private Request(Builder builder) {
            this.url = builder.url;
            this.method = builder.method;
            // Copying into an unmodifiable map keeps a built request fixed even if its builder
            // changes afterwards; interceptors therefore add headers by building a new Request.
            this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
            this.body = builder.body;
        }

        public String url() {
            return url;
        }

        public String method() {
            return method;
        }

        public static class Builder {
            private String url;
            /**
             * A request that never calls method is a GET without a body.
             */
            private String method = "GET";
            private final Map<String, String> headers = new LinkedHashMap<>();
            private String body;

            public Builder url(String url) {
                this.url = url;
                return this;
            }

            /**
             * Adds the headers, replacing those of the same name; null adds none.
             */
            public Builder addHeaders(Map<String, String> headers) {
                if (headers != null) {
                    this.headers.putAll(headers);
                }
                return this;
            }

            public Builder method(String method, String body) {
                this.method = method;
                this.body = body;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }

    public static class Response {
        public final int code;
        public final String message;
        public final String body;

        public Response(int code, String message, String body) {
            this.code = code;
            this.message = message;
            this.body = body;
        }
    }

    public static class Client {
        private final List<Interceptor> interceptors;
        /**
         * Each Client owns its own OkHttpClient, created with OkHttp defaults.
         */
        private final OkHttpClient okHttpClient = new OkHttpClient();

        private Client(Builder builder) {
            // The interceptor list is copied, so adding to the builder after build does not change
            // this client.
            this.interceptors = new ArrayList<>(builder.interceptors);
        }

        Response execute(Request request) throws IOException {
            return new InterceptorChain(0, request).proceed(request);
        }

        private Response send(Request request) throws IOException {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
            // header replaces rather than appends, so each name goes out once with the value the
            // map holds.
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            builder.method(request.method(), request.body == null ? null : RequestBody.create(JSON, request.body));
            // try-with-resources closes the OkHttp response once the body is read into a String;
            // any status is returned here and left to the caller to judge.
            try (okhttp3.Response response = okHttpClient.newCall(builder.build()).execute()) {
                return new Response(response.code(), response.message(), response.body().string());
            }
        }

        private class InterceptorChain implements Interceptor.Chain {
            private final int index;
            private final Request request;

            InterceptorChain(int index, Request request) {
                this.index = index;
                this.request = request;
            }

            @Override
            public Request request() {
                return request;
            }

            @Override
            public Response proceed(Request request) throws IOException {
                // Example with interceptors A and B: chain 0 calls A with chain 1, A's proceed
                // calls B with chain 2, and B's proceed finds index 2 equal to the size and sends;
                // the response then returns back through B and A.
                if (index < interceptors.size()) {
                    return interceptors.get(index).intercept(new InterceptorChain(index + 1, request));
                }
                return send(request);
            }
        }

        public static class Builder {
            private final List<Interceptor> interceptors = new ArrayList<>();

            /**
             * The SDK passes only false: server certificates are always checked by the platform.
             */
            public Builder trustAllCerts(boolean trustAllCerts) {
                return this;
            }

            public Builder addInterceptor(Interceptor interceptor) {
                interceptors.add(interceptor);
                return this;
            }

            public Client build() {
                return new Client(this);
            }
        }
    }
}
