/*
 * Handles relations with users of an external platform: follow, unfollow, block and unblock, plus
 * paged queries of the friend, followee, follower and block lists. Each public method only picks
 * an action or list type and passes it to one of two private helpers. Each helper chooses the
 * server endpoint in a switch and sends a JsonWithHeadRequest. List queries are answered from
 * ThirdPartyFriendCache when the config asks for cache-else-network. Each successful network page
 * is stored back in that cache, keyed by config, page token and list type. Results reach the
 * caller only through the callback, and invalid input sends no request.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.dao.ThirdPartyFriendCache;
import com.tapsdk.friends.entities.CachePolicy;
import com.tapsdk.friends.entities.NetResponse;
import com.tapsdk.friends.entities.SortCondition;
import com.tapsdk.friends.entities.ThirdPartyFriend;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;
import com.tapsdk.friends.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方好友相关处理
 */
public class ThirdPartyFriendService {

    /**
     * The shared cache. Its entries are keyed by the request config, the page token realSkip and
     * the list type.
     */
    private final ThirdPartyFriendCache thirdPartyFriendCache = ThirdPartyFriendCache.getInstance();

    /**
     * Prefix for the cache key of a first page, which has no server page token of its own.
     */
    private static final String FIRST_PAGE = "first_page";

    enum Single {
        INSTANCE;
        ThirdPartyFriendService service;

        Single() {
            service = new ThirdPartyFriendService();
        }
    }

    public static ThirdPartyFriendService getInstance() {
        return Single.INSTANCE.service;
    }

    private ThirdPartyFriendService() {

    }

    /**
     * 关注 TapTap 用户
     */
    public void followTapUser(String objectId, Callback<Void> callback) {
        // The four relation methods differ only in the action they pass; all checks and the
        // request happen in handleTapRelation.
        handleTapRelation(Constants.FriendAction.FOLLOW, objectId, callback);
    }

    /**
     * 取消关注 TapTap 用户
     */
    public void unfollowTapUser(String objectId, Callback<Void> callback) {
        handleTapRelation(Constants.FriendAction.UNFOLLOW, objectId, callback);
    }

    /**
     * 拉黑 TapTap 用户
     */
    public void blockTapUser(String objectId, Callback<Void> callback) {
        handleTapRelation(Constants.FriendAction.BLOCK, objectId, callback);
    }

    /**
     * 取消拉黑 TapTap 用户
     */
    public void unblockTapUser(String objectId, Callback<Void> callback) {
        handleTapRelation(Constants.FriendAction.UNBLOCK, objectId, callback);
    }

    /**
     * 查询第三方好友列表
     */
    public void queryThirdPartyFriendList(ThirdPartyFriendRequestConfig config,
                                          String skip,
                                          Callback<ThirdPartyFriendResult> callback) {
        // The four list queries differ only in the list type, which chooses both the endpoint and
        // the cache entry.
        queryThirdPartyFriendDataList(Constants.FriendType.FRIEND, config, skip, callback);
    }

    /**
     * 查询第三方关注列表
     */
    public void queryThirdPartyFolloweeList(ThirdPartyFriendRequestConfig config,
                                            String skip,
                                            Callback<ThirdPartyFriendResult> callback) {
        queryThirdPartyFriendDataList(Constants.FriendType.FOLLOW, config, skip, callback);
    }

    /**
     * 查询第三方粉丝列表
     */
    public void queryThirdPartyFollowerList(ThirdPartyFriendRequestConfig config,
                                            String skip,
                                            Callback<ThirdPartyFriendResult> callback) {
        queryThirdPartyFriendDataList(Constants.FriendType.FAN, config, skip, callback);
    }

    /**
     * 查询拉黑好友列表
     */
    public void queryThirdPartyBlockList(ThirdPartyFriendRequestConfig config,
                                         String skip,
                                         Callback<ThirdPartyFriendResult> callback) {
        queryThirdPartyFriendDataList(Constants.FriendType.BLACK, config, skip, callback);
    }

    private void handleTapRelation(Constants.FriendAction action,
                                   String objectId,
                                   Callback<Void> callback) {
        // An empty objectId fails with invalidParam before any request is built.
        if (TextUtils.isEmpty(objectId)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(objectId));
            }
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // If a put throws, the error is only printed, and the request is still sent with whatever
        // fields were already added.
        try {
            jsonObject.put("platform", ThirdPartyFriendRequestConfig.PLATFORM_TAPTAP);
            jsonObject.put("objectId", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts at the follow endpoint, so an action the switch does not list falls back to
        // follow.
        String requestUrl = ServerApi.FOLLOW_TAP.url;
        switch (action) {
            case FOLLOW: {
                requestUrl = ServerApi.FOLLOW_TAP.url;
                break;
            }

            case UNFOLLOW: {
                requestUrl = ServerApi.UNFOLLOW_TAP.url;
                break;
            }

            case BLOCK: {
                requestUrl = ServerApi.BLOCK_TAP.url;
                break;
            }

            case UNBLOCK: {
                requestUrl = ServerApi.UNBLOCK_TAP.url;
                break;
            }

            default:
                break;
        }

        JsonWithHeadRequest request = new JsonWithHeadRequest(requestUrl,
                jsonObject,
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    // The response body is not read. Success is reported with null, as the
                    // callback's type is Void.
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                },
                new JsonWithHeadRequest.ErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode, String errorMessage) {
                        if (callback != null) {
                            // The request's error code and message are passed unchanged into the
                            // TDSFriendError.
                            callback.onFail(TDSFriendError.createError(errorCode,
                                    errorMessage));
                        }
                    }
                });
        request.execute();
    }

    private void queryThirdPartyFriendDataList(Constants.FriendType friendType,
                                               ThirdPartyFriendRequestConfig config,
                                               String skip,
                                               Callback<ThirdPartyFriendResult> callback) {
        // A null config or an empty platform fails before any cache lookup or request.
        if (config == null || TextUtils.isEmpty(config.getPlatform())) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam("invalid platform"));
            }
            return;
        }

        // Builds the cache key for this page. A given skip token is used as it is. A first page
        // (null or empty skip) gets "first_page" + page size + sort value, or the empty
        // condition's value when no sort is set. For example, page size 20 and sort value "name"
        // give "first_page20name", so first pages with different sizes or sorts are cached apart.
        String realSkip = (skip == null || skip.length() == 0) ? FIRST_PAGE + config.getPageSize() + (config.getSortCondition() != null ? config.getSortCondition().getValue() : SortCondition.getEmptyCondition().getValue())
                : skip;
        ThirdPartyFriendResult result = null;
        // The cache is read only for CACHE_ELSE_NETWORK. Any other policy always goes to the
        // network, but the result is still cached below.
        if (config.getCachePolicy() == CachePolicy.CACHE_ELSE_NETWORK) {
            result = thirdPartyFriendCache.getFriendList(config, realSkip, friendType);
        }
        // A cache hit goes straight to the callback, and no request is sent.
        if (result != null) {
            LogUtil.logd("queryThird friend list use cache = " + true);
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else {
            LogUtil.logd("queryThird friend list use cache = " + false);

            String requestUrl = ServerApi.QUERY_THIRD_PARTY_FRIEND.url;
            switch (friendType) {
                case FRIEND: {
                    requestUrl = ServerApi.QUERY_THIRD_PARTY_FRIEND.url;
                    break;
                }

                case FOLLOW: {
                    requestUrl = ServerApi.QUERY_THIRD_PARTY_FOLLOW.url;
                    break;
                }

                case FAN: {
                    requestUrl = ServerApi.QUERY_THIRD_PARTY_FANS.url;
                    break;
                }

                case BLACK: {
                    requestUrl = ServerApi.QUERY_THIRD_PARTY_BLOCK.url;
                    break;
                }

                default:
                    break;
            }
            // The query starts straight after the endpoint text, with "platform=". No separator is
            // added here.
            StringBuilder builder = new StringBuilder(requestUrl);
            builder.append("platform=");
            builder.append(config.getPlatform());
            builder.append("&limit=");
            builder.append(config.getPageSize());
            try {
                // The raw skip, not realSkip, goes to the server, so a first page sends no skip
                // parameter. skip and sort are URL-encoded as UTF-8.
                if (skip != null && skip.length() > 0) {
                    String encodeSkip = URLEncoder.encode(skip, "utf-8");
                    builder.append("&skip=");
                    builder.append(encodeSkip);
                }

                if (config.getSortCondition() != null) {
                    String sort = URLEncoder.encode(config.getSortCondition().getValue(), "utf-8");
                    builder.append("&sort_field=");
                    builder.append(sort);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JsonWithHeadRequest request = new JsonWithHeadRequest(builder.toString(),
                    new JsonWithHeadRequest.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On the last page nextSkip is null, which tells the caller there is
                            // no more. Otherwise it is the server's nextSkip, and optString gives
                            // an empty string when that field is absent.
                            String nextSkip = response.optBoolean("isLastPage", false)
                                    ? null : response.optString("nextSkip");
                            List<ThirdPartyFriend> thirdPartyFriendList = new ArrayList<>();
                            JSONArray jsonArray = NetResponse.parseArrayResult(response);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int count = jsonArray.length();
                                // optJSONObject gives null for an element that is not an object,
                                // and that value goes to parseData unchanged.
                                for (int i = 0; i < count; i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    thirdPartyFriendList.add(ThirdPartyFriend.parseData(object));
                                }
                            }

                            ThirdPartyFriendResult result = new ThirdPartyFriendResult(thirdPartyFriendList, nextSkip);
                            // Stored under realSkip, the key of the page just fetched, so a later
                            // CACHE_ELSE_NETWORK call with the same skip, or the same first-page
                            // settings, is served from the cache.
                            thirdPartyFriendCache.putData(config, realSkip, friendType, result);

                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    },
                    new JsonWithHeadRequest.ErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode, String errorMessage) {
                            if (callback != null) {
                                callback.onFail(TDSFriendError.createError(errorCode, errorMessage));
                            }
                        }
                    });
            request.execute();
        }
    }
}
