/*
 * Builds POST requests on one shared TdsApiClient, maps each JSON answer to the requested type,
 * and turns the library's ServerException into an AntiServerException that carries the server's
 * message. post and get return Observables; deliver subscribes to one, runs it on the given
 * scheduler and hands the outcome to a Callback on the main thread. The host and header settings
 * are static and apply to every call built after they change.
 */
package com.tapsdk.antiaddiction.skynet;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tapsdk.antiaddiction.Callback;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.util.HostReplaceUtil;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Calls of the anti-addiction server: JSON bodies, answers read by Gson into the given type; a
 * non-2xx answer fails with {@link AntiServerException}.
 */
public class AntiAddictionHttp {
    private static final String DEFAULT_HOST = "https://anti-addiction.example/";
    private static final Gson GSON = new Gson();
    private static final TdsApiClient CLIENT = new TdsApiClient.Builder().tdsClient(TdsHttp.newClientBuilder().build()).build();

    /**
     * volatile: these may be set from any thread and are read when post builds a request.
     */
    private static volatile String rndEnvironment;
    private static volatile String unityVersion;

    /**
     * A non-empty value replaces the server's base host.
     */
    public static void setRndEnvironment(String environment) {
        rndEnvironment = environment;
    }

    /**
     * Sent as the "X-Unity-Version" header from now on.
     */
    public static void setUnityVersion(String version) {
        unityVersion = version;
    }

    /**
     * POSTs the fields as JSON to the path under the server's base host.
     */
    public static <T> Observable<T> post(String path, Map<String, Object> fields, Class<T> type) {
        // The path is appended directly, so the chosen host must end with "/": a host ending in
        // "/" plus "play/sync" gives exactly one slash between them.
        String host = TextUtils.isEmpty(rndEnvironment) ? DEFAULT_HOST : rndEnvironment;
        // No header map at all when no Unity version was set.
        Map<String, String> headers = unityVersion == null ? null : Collections.singletonMap("X-Unity-Version", unityVersion);
        // The chosen host passes through HostReplaceUtil before the path is appended.
        return parse(CLIENT.postAsync(HostReplaceUtil.getInstance().getReplacedHost(host) + path, null, headers,
                new JSONObject(fields)), type);
    }

    /**
     * GETs an absolute url.
     */
    public static <T> Observable<T> get(String url, Map<String, String> headers, Class<T> type) {
        // Unlike post, no host choice, host replacement or Unity header applies here.
        return parse(CLIENT.getAsync(url, null, headers), type);
    }

    /**
     * Runs the call on the scheduler and hands its result to the callback on the main thread.
     */
    public static <T> void deliver(Observable<T> call, Scheduler scheduler, final Callback<T> callback) {
        // Subscribing here starts the call; the work runs on the given scheduler, and both
        // callback methods run on the main thread, whatever thread called deliver.
        call.subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T result) {
                        callback.onSuccess(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }

    private static <T> Observable<T> parse(Observable<String> response, final Class<T> type) {
        return response.map(new Func1<String, T>() {
            @Override
            public T call(String body) {
                return GSON.fromJson(body, type);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<T>>() {
            @Override
            public Observable<T> call(Throwable throwable) {
                // Only server status errors are rewrapped, keeping the status code; network and
                // Gson parse failures pass through unchanged.
                if (throwable instanceof ServerException) {
                    ServerException e = (ServerException) throwable;
                    return Observable.error(new AntiServerException(e.statusCode, serverMessage(e.responseBody)));
                }
                return Observable.error(throwable);
            }
        });
    }

    /**
     * The "message" of an error body such as {"message":"..."}, else the body itself.
     */
    private static String serverMessage(String body) {
        try {
            // Example: {"message":"limit reached"} gives "limit reached"; a plain-text body or a
            // non-string message throws and the body itself is returned; a null body gives null.
            JsonObject object = GSON.fromJson(body, JsonObject.class);
            if (object != null && object.has("message")) {
                return object.get("message").getAsString();
            }
        } catch (RuntimeException ignored) {
            // Not a JSON object: the body is the message.
        }
        return body;
    }
}
