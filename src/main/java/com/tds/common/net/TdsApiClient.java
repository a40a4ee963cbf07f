/*
 * Turns a relative or absolute url, query params, headers and an optional JSON body into a TdsHttp
 * request, sends it through the configured TdsHttp.Client and returns the body as a String
 * Observable. The typed overloads chain a Gson parse of that body onto the same Observable, using
 * the TypeRef's type so generic results keep their type arguments. Errors from sending, from the
 * status check or from parsing all reach the subscriber as onError.
 */
package com.tds.common.net;

import com.google.gson.Gson;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HttpUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Calls one server. Each Observable is cold: the request goes out on subscribe, on the subscribing
 * thread. A 2xx answer gives the body; any other status fails with {@link ServerException}.
 */
public class TdsApiClient {
    /**
     * Gson instances are thread-safe, so one is shared by all clients and parses.
     */
    private static final Gson GSON = new Gson();

    private final String baseUrl;
    private final TdsHttp.Client client;

    private TdsApiClient(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.client = builder.client;
    }

    public Observable<String> getAsync(String url, Map<String, String> params, Map<String, String> headers) {
        return request("GET", url, params, headers, null);
    }

    public Observable<String> postAsync(String url, Map<String, String> params, Map<String, String> headers,
                                        JSONObject body) {
        return request("POST", url, params, headers, body);
    }

    public <T> Observable<T> getAsync(TypeRef<T> typeRef, String url) {
        // Passes null params and headers; the request builder adds no headers for null.
        return getAsync(typeRef, url, null, null);
    }

    public <T> Observable<T> getAsync(TypeRef<T> typeRef, String url, Map<String, String> params,
                                      Map<String, String> headers) {
        return getAsync(url, params, headers).map(parser(typeRef));
    }

    public <T> Observable<T> postAsync(TypeRef<T> typeRef, String url, Map<String, String> params,
                                       Map<String, String> headers, JSONObject body) {
        return postAsync(url, params, headers, body).map(parser(typeRef));
    }

    private <T> Func1<String, T> parser(final TypeRef<T> typeRef) {
        return new Func1<String, T>() {
            @Override
            public T call(String body) {
                return GSON.fromJson(body, typeRef.getType());
            }
        };
    }

    /**
     * An absolute url is used as is; any other is appended to the base url. A url without a scheme
     * gets "https://". The params become the query, also on POST.
     */
    private Observable<String> request(final String method, final String url, final Map<String, String> params,
                                       final Map<String, String> headers, final JSONObject body) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String fullUrl = isAbsolute(url) ? url : baseUrl + url;
                if (!isAbsolute(fullUrl)) {
                    fullUrl = "https://" + fullUrl;
                }
                TdsHttp.Request request = new TdsHttp.Request.Builder()
                        .url(HttpUtil.buildUrl(fullUrl, params))
                        .addHeaders(headers)
                        .method(method, body == null ? null : body.toString())
                        .build();
                // Interceptors run inside this call, on the subscribing thread, before OkHttp
                // sends the request.
                TdsHttp.Response response = client.execute(request);
                // Non-2xx answers are not returned as data: a 404 throws ServerException, which
                // fromCallable delivers to the subscriber as onError.
                if (response.code < 200 || response.code >= 300) {
                    throw new ServerException(response.code, response.message, response.body);
                }
                return response.body;
            }
        });
    }

    private static boolean isAbsolute(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static class Builder {
        private String baseUrl = "";
        /**
         * No default client: an api client built without tdsClient has nothing to send with, and
         * each request fails at subscribe.
         */
        private TdsHttp.Client client;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder tdsClient(TdsHttp.Client client) {
            this.client = client;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(this);
        }
    }
}
