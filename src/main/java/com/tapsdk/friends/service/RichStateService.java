/*
 * Sends rich presence requests through JsonWithHeadRequest and hands the parsed results to a
 * Callback or ListCallback. The batch query does the main work: getFriendRichPresence wraps it for
 * a single id. All three requests share errorListener, which turns a failed request into a
 * TDSFriendError for whichever callback type was given. The service keeps no state between calls,
 * and callers reach one shared instance through getInstance.
 */
package com.tapsdk.friends.service;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.entities.GameRichPresenceConfig;
import com.tapsdk.friends.entities.NetResponse;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rich presence: the connection config, the current user's own presence, and the presence and
 * online state of other users. The callback may be null.
 */
public class RichStateService {

    /**
     * The enum holder builds the service when Single is first initialized. The JVM does that once,
     * under its class-initialization lock, so every getInstance call returns the same object
     * without explicit locking.
     */
    enum Single {
        INSTANCE;
        RichStateService service;

        Single() {
            service = new RichStateService();
        }
    }

    public static RichStateService getInstance() {
        return Single.INSTANCE.service;
    }

    private RichStateService() {

    }

    /**
     * One rich state per id, in the order of ids. An empty list is answered at once.
     */
    public void queryFriendsRichPresence(List<String> ids, ListCallback<TDSFriendRichState> callback) {
        // Null or empty ids never reach the network; the empty list is delivered synchronously on
        // the caller's thread.
        if (ids == null || ids.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<TDSFriendRichState>());
            }
            return;
        }
        String url;
        try {
            // All ids travel as one encoded value, so the joining commas become %2C; for ids a and
            // b the appended text is a%2Cb.
            url = ServerApi.QUERY_RICH.url + URLEncoder.encode(String.join(",", ids), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not expected to run. Wrapping the
            // exception in an unchecked one spares callers a throws clause.
            throw new IllegalStateException(e);
        }
        new JsonWithHeadRequest(url,
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray results = NetResponse.parseArrayResult(response);
                        if (callback == null) {
                            return;
                        }
                        // A result is accepted only when it has exactly one entry per requested
                        // id. A missing array or a count mismatch becomes a failure that carries
                        // the raw response. This check is what lets getFriendRichPresence read
                        // index 0 without a bounds check.
                        if (results == null || results.length() != ids.size()) {
                            callback.onFail(TDSFriendError.createError("invalid rich presence response " + response));
                        } else {
                            callback.onSuccess(TDSFriendRichState.parseRichState(results));
                        }
                    }
                }, errorListener(callback)).execute();
    }

    public void getFriendRichPresence(String id, Callback<TDSFriendRichState> callback) {
        // Runs as a one-element batch query; on success, the length check in
        // queryFriendsRichPresence guarantees exactly one state.
        queryFriendsRichPresence(Collections.singletonList(id), new ListCallback<TDSFriendRichState>() {
            @Override
            public void onSuccess(List<TDSFriendRichState> states) {
                if (callback != null) {
                    callback.onSuccess(states.get(0));
                }
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Sets the current user's presence; a key with the value "" is cleared.
     */
    public void updateRichPresence(Map<String, String> presence, Callback<Void> callback) {
        // The map is sent as the JSON body; the reply's content is ignored, and success is
        // reported with null.
        new JsonWithHeadRequest(ServerApi.SET_RICH.url, new JSONObject(presence),
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }, errorListener(callback)).execute();
    }

    public void getRichPresenceConfig(Callback<GameRichPresenceConfig> callback) {
        new JsonWithHeadRequest(ServerApi.RICH_CONFIG.url,
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            // The whole response object is handed to GameRichPresenceConfig
                            // without validation here.
                            callback.onSuccess(new GameRichPresenceConfig(response));
                        }
                    }
                }, errorListener(callback)).execute();
    }

    /**
     * Takes Object so one adapter serves both callback types; a null callback, or one of any other
     * type, receives no notification.
     */
    private static JsonWithHeadRequest.ErrorListener errorListener(Object callback) {
        return new JsonWithHeadRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                TDSFriendError error = TDSFriendError.createError(errorCode, errorMessage);
                if (callback instanceof Callback) {
                    ((Callback<?>) callback).onFail(error);
                } else if (callback instanceof ListCallback) {
                    ((ListCallback<?>) callback).onFail(error);
                }
            }
        };
    }
}
