/*
 * Runs the follow graph over HTTP. Four actions each post a user id to their own ServerApi
 * endpoint, and four list queries each page through one endpoint using a cursor. Both paths build
 * a JsonWithHeadRequest, execute it and report to the caller's callback, either from the response
 * listener or from the shared error listener. With a null callback, every call still sends its
 * request, but no one is told the result.
 */
package com.tapsdk.friends.service;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.HandleResult;
import com.tapsdk.friends.entities.NetResponse;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内关注关系：关注、取关、拉黑、解除拉黑，以及关注、粉丝、互关、黑名单列表
 */
public class GameFriendService {

    /**
     * This enum holder builds the instance lazily and only once, through class initialisation; the
     * private constructor keeps it the only instance.
     */
    enum Single {
        INSTANCE;
        GameFriendService service;

        Single() {
            service = new GameFriendService();
        }
    }

    public static GameFriendService getInstance() {
        return Single.INSTANCE.service;
    }

    private GameFriendService() {

    }

    /**
     * 关注用户，附加属性
     */
    public void followUser(String objectId, Map<String, Object> attributes, Callback<HandleResult> callback) {
        // Only follow sends attributes. The other actions pass null, so their body holds just
        // objectId.
        handleRelation(ServerApi.FOLLOW, objectId, attributes, callback);
    }

    public void unfollowUser(String objectId, Callback<HandleResult> callback) {
        handleRelation(ServerApi.UNFOLLOW, objectId, null, callback);
    }

    public void blockUser(String objectId, Callback<HandleResult> callback) {
        handleRelation(ServerApi.BLOCK, objectId, null, callback);
    }

    public void unblockUser(String objectId, Callback<HandleResult> callback) {
        handleRelation(ServerApi.UNBLOCK, objectId, null, callback);
    }

    public void queryFolloweeList(FriendRequestConfig config, String cursor, Callback<FriendResult> callback) {
        queryList(ServerApi.QUERY_FOLLOW, config, cursor, callback);
    }

    public void queryFollowerList(FriendRequestConfig config, String cursor, Callback<FriendResult> callback) {
        queryList(ServerApi.QUERY_FANS, config, cursor, callback);
    }

    public void queryMutualFriendList(FriendRequestConfig config, String cursor, Callback<FriendResult> callback) {
        queryList(ServerApi.QUERY_FRIEND, config, cursor, callback);
    }

    public void queryBlockList(FriendRequestConfig config, String cursor, Callback<FriendResult> callback) {
        queryList(ServerApi.QUERY_BLOCK, config, cursor, callback);
    }

    /**
     * Posts {"objectId"[, "attributes"]} to the action's endpoint; the answer's code and message make
     * the HandleResult.
     */
    private void handleRelation(ServerApi api, String objectId, Map<String, Object> attributes,
                                Callback<HandleResult> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("objectId", objectId);
            if (attributes != null) {
                body.put("attributes", new JSONObject(attributes));
            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and the request is still sent with whatever the body
            // holds.
            e.printStackTrace();
        }
        new JsonWithHeadRequest(api.url, body,
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            // Missing fields default to code 0 and message "".
                            callback.onSuccess(new HandleResult(response.optInt("code", 0), response.optString("message", "")));
                        }
                    }
                }, errorListener(callback)).execute();
    }

    /**
     * One page of the list after the cursor; the next cursor is null on the last page.
     */
    private void queryList(ServerApi api, FriendRequestConfig config, String cursor, Callback<FriendResult> callback) {
        StringBuilder builder = new StringBuilder(api.url);
        // limit= is appended straight after api.url, so each list endpoint's url must already end
        // where the query parameters begin. For example, page size 20 and cursor "a b" give
        // limit=20&skip=a+b&sort_field=... after the url.
        builder.append("limit=").append(config.getPageSize());
        try {
            // A null or empty cursor asks for the first page, and the skip parameter is left out.
            if (cursor != null && cursor.length() > 0) {
                builder.append("&skip=").append(URLEncoder.encode(cursor, "utf-8"));
            }
            // The sort field is always sent, so getSortCondition must not return null.
            builder.append("&sort_field=").append(URLEncoder.encode(config.getSortCondition().getValue(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset the Java platform must always support, so this branch is not
            // expected to run.
            e.printStackTrace();
        }
        new JsonWithHeadRequest(builder.toString(),
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // When isLastPage is true, the cursor is null. Otherwise nextSkip is the
                        // cursor for the next call, or "" if it is absent.
                        String nextCursor = response.optBoolean("isLastPage", false) ? null : response.optString("nextSkip");
                        List<TDSFriendInfo> friends = new ArrayList<>();
                        JSONArray results = NetResponse.parseArrayResult(response);
                        // A null result array yields an empty list.
                        for (int i = 0; results != null && i < results.length(); i++) {
                            // Entries are parsed in server order, and an entry that is not an
                            // object reaches parseData as null.
                            friends.add(TDSFriendInfo.parseData(results.optJSONObject(i)));
                        }
                        if (callback != null) {
                            callback.onSuccess(new FriendResult(friends, nextCursor));
                        }
                    }
                }, errorListener(callback)).execute();
    }

    /**
     * Shared by every request in this class. It turns the HTTP error code and message into a
     * TDSFriendError for a non-null callback.
     */
    private static JsonWithHeadRequest.ErrorListener errorListener(Callback<?> callback) {
        return new JsonWithHeadRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.createError(errorCode, errorMessage));
                }
            }
        };
    }
}
