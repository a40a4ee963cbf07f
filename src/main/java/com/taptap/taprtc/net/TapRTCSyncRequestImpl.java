/*
 * Sends authenticated GET requests to an RTC backend and turns the replies into typed results.
 * initialize stores the app ID, app key and device ID that every later request reads, so it must
 * run before acquireRoomToken or transformOpenID. Each public method builds a query-parameter map
 * and hands it to request. request assembles the URL and headers, runs the call and returns the
 * body text of a 200 reply, which the callers then parse. Calls made on the main thread are run on
 * a dedicated handler thread while the caller blocks until they finish.
 */
package com.taptap.taprtc.net;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.taptap.taprtc.DeviceID;
import com.taptap.taprtc.RoomID;
import com.taptap.taprtc.UserID;
import com.tds.common.net.util.HostReplaceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TapRTCSyncRequestImpl implements TapRTCSyncRequest {

    /**
     * Used as OkHttp's call timeout, which bounds the whole call, so it is also the longest the
     * main thread can stay blocked inside request.
     */
    private static final long TIMEOUT_MS = 5000;
    private final OkHttpClient httpClient;
    private final String hostUrl;
    private final Handler requestHandler;

    private String appKey;
    private String appId;
    private String deviceId;

    public TapRTCSyncRequestImpl(String host) {
        this.hostUrl = host;
        this.httpClient = new OkHttpClient.Builder()
                .callTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();

        // Android rejects network calls on the main thread, so request posts main-thread calls to
        // this thread's looper instead of running them in place.
        HandlerThread thread = new HandlerThread("TapRTC Http");
        thread.start();
        this.requestHandler = new Handler(thread.getLooper());
    }

    @Override
    public InitResult initialize(String LCAppId, String LCAppKey, UserID userId, DeviceID deviceId) throws TapNetException {
        this.appId = LCAppId;
        this.appKey = LCAppKey;
        this.deviceId = deviceId.value();

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId.value());
        JSONObject obj;
        // Parsing and key lookup are wrapped separately, so a malformed body and a missing
        // providerId or userId key both surface as TapNetException.
        try {
            obj = new JSONObject(request("sdkAppId", null, params));
        } catch (JSONException e) {
            throw new TapNetException(e);
        }
        try {
            return new InitResult(obj.getString("providerId"), obj.getString("userId"));
        } catch (JSONException e) {
            throw new TapNetException(e);
        }
    }

    @Override
    public JoinRoomResult acquireRoomToken(UserID userId, RoomID roomId, String secureKey) throws TapNetException {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId.value());
        params.put("authBuffer", secureKey);
        params.put("roomId", roomId.value());

        JSONObject obj;
        try {
            obj = new JSONObject(request("room/token", null, params));
        } catch (JSONException e) {
            throw new TapNetException(e);
        }
        try {
            return new JoinRoomResult(obj.getString("authBuffer"), obj.getString("roomId"));
        } catch (JSONException e) {
            throw new TapNetException(e);
        }
    }

    @Override
    public UserID transformOpenID(String openId) throws TapNetException {
        Map<String, String> params = new HashMap<>();
        params.put("userId", openId);
        // The whole body text is taken as the converted user ID, with no JSON parsing.
        String respText = request("room/convertUser", null, params);
        return new UserID(respText);
    }

    private String request(String path, Map<String, String> headers, Map<String, String> params) throws TapNetException {
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .host(this.hostUrl)
                .addPathSegment("rtc")
                .addPathSegment("v1")
                .addPathSegments(path)
                .addQueryParameter("deviceId", deviceId)
                .addQueryParameter("provider", "GME");
        // Params come after deviceId and provider in HashMap iteration order, so their order in
        // the URL is not fixed; null params adds nothing.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // The X-LC-Id and X-LC-Key headers carry the values stored by initialize; any extra
        // headers are appended after them, and null headers adds none.
        Request.Builder reqBuilder = new Request.Builder()
                .url(HostReplaceUtil.getInstance().getReplacedHost(builder.build().toString()))
                .addHeader("X-LC-Id", this.appId)
                .addHeader("X-LC-Key", this.appKey)
                .get();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                reqBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Call call = this.httpClient.newCall(reqBuilder.build());

        boolean inMainThread = Looper.myLooper() == Looper.getMainLooper();
        Response[] response = new Response[1];
        if (!inMainThread) {
            try {
                response[0] = call.execute();
            } catch (IOException e) {
                throw new TapNetException(e);
            }
        } else {
            // The worker opens the ConditionVariable only after execute returns or throws, so
            // block waits for the outcome. One-element arrays carry the response and error out of
            // the lambda, whose captured locals must be effectively final.
            ConditionVariable conditionVariable = new ConditionVariable();
            IOException[] error = {null};
            this.requestHandler.post(() -> {
                try {
                    response[0] = call.execute();
                } catch (IOException e) {
                    error[0] = e;
                }
                conditionVariable.open();
            });
            conditionVariable.block();

            if (error[0] != null) {
                throw new TapNetException(error[0]);
            }
        }

        // Any status other than 200 closes the response and throws with its code and message; both
        // are still readable after close because they live on the response, not the body.
        if (response[0].code() != 200) {
            response[0].close();
            throw new TapNetException(response[0].code(), response[0].message());
        } else {
            try {
                // requireNonNull turns a missing body into an exception that the catch below also
                // wraps, so every failure here reaches the caller as TapNetException.
                return Objects.requireNonNull(response[0].body()).string();
            } catch (Exception e) {
                throw new TapNetException(e);
            }
        }
    }
}
