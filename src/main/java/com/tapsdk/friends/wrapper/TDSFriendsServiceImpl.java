/*
 * Adapts the friends and follows SDK calls to a string-based bridge. Most public methods log their
 * inputs, turn ids or JSON text into SDK argument objects, and call one static method on
 * TDSFriends, TDSFollows or TDSFriendCommon. Every method that takes a BridgeCallback answers it
 * with a TDSFriendResponse rendered by toJSON. Successful results become plain maps or
 * TDSFriendEngineInfo wrappers serialized by FriendDataUtil.toJSONString, and failures serialize
 * the TDSFriendError under a false flag. The class holds no state besides its logger.
 * registerFriendsStatusListener hands TDSFriendCommon a listener that may call one callback many
 * times, and removeFriendsStatusListener is its counterpart.
 */
package com.tapsdk.friends.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.Toast;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.gson.GsonWrapper;

import com.google.gson.reflect.TypeToken;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.FriendStatusChangedListener;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.TDSFollows;
import com.tapsdk.friends.TDSFriendCommon;
import com.tapsdk.friends.TDSFriends;
import com.tapsdk.friends.entities.CachePolicy;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.HandleResult;
import com.tapsdk.friends.entities.SortCondition;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendLinkInfo;
import com.tapsdk.friends.entities.TDSFriendshipRequest;
import com.tapsdk.friends.entities.TDSRichPresence;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.utils.ShareUtil;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.log.Logger;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TDSFriendsServiceImpl implements TDSFriendsService {
    /**
     * The one logger every method writes to; it records raw ids, short codes, attribute JSON and
     * link URLs exactly as they arrive from the bridge.
     */
    private final Logger mFriendLogger = Logger.get("TapFriends");

    /**
     * "online" must match exactly and is case-sensitive. Any other string, including "", selects
     * the empty sort condition, and a null condition throws before any request is made. Only
     * cacheStrategy == 1 forces ONLY_NETWORK; every other value, such as 0 or 2, falls back to
     * CACHE_ELSE_NETWORK.
     * queryThirdFolloweeList, queryThirdFollowerList and queryThirdPartyMutualList build the same
     * config inline, so a change to these rules has to be repeated there.
     */
    private static ThirdPartyFriendRequestConfig createThirdRequest(int limit, String platform, String condition, int cacheStrategy) {
        SortCondition tmpCondition = condition.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        return new ThirdPartyFriendRequestConfig.Builder()
                .sortCondition(tmpCondition)
                .pageSize(limit).platform(platform)
                .cachePolicy(cacheStrategy == 1 ? CachePolicy.ONLY_NETWORK : CachePolicy.CACHE_ELSE_NETWORK)
                .build();
    }

    /**
     * Reshapes one third-party page into a single map with keys cursor and thirdFriendsInfo. No
     * scheduler is applied, so the chain runs on the thread that subscribes and emits during
     * subscribe. getFriendList must not be null, because RxJava's fromIterable rejects a null
     * source with NullPointerException.
     */
    private static Observable<Map<String, Object>> parseThirdPartyResult(ThirdPartyFriendResult result) {
        // Each friend becomes a new HashMap with keys userId, avatar and userName. Each inner
        // Observable.just completes at once, so flatMap emits exactly one map per friend, in the
        // source list's order.
        return Observable.fromIterable(result.getFriendList())
                .flatMap(thirdPartyFriend -> {
                    Map<String, Object> friend = new HashMap<>();
                    friend.put("userId", thirdPartyFriend.getUserId());
                    friend.put("avatar", thirdPartyFriend.getUserAvatar());
                    friend.put("userName", thirdPartyFriend.getUserName());
                    // userInfo is added only when the third-party friend carries a TDSFriendInfo,
                    // so receivers must treat that key as optional. The other three keys are
                    // always present, and HashMap lets their values be null.
                    if (thirdPartyFriend.getTdsFriendInfo() != null) {
                        friend.put("userInfo", new TDSFriendEngineInfo(thirdPartyFriend.getTdsFriendInfo()));
                    }
                    return Observable.just(friend);
                })
                .toList().toObservable()
                .flatMap(thirdFriends -> {
                    // Capacity 2 fits the two keys. The cursor is read from the original result,
                    // not from the mapped friends, so it is sent even when the page holds no
                    // friends.
                    Map<String, Object> thirdMap = new HashMap<>(2);
                    thirdMap.put("cursor", result.getCursor());
                    thirdMap.put("thirdFriendsInfo", thirdFriends);
                    return Observable.just(thirdMap);
                });
    }

    /**
     * @doc 接受好友请求的方法，使用 LCFriendshipRequest 对象
     * @doc-name 接受好友请求
     */
    @Override
    public void acceptFriendRequest(String requestId, String dictionary, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends acceptFriendRequest requestId:" + requestId + " dictionary:" + dictionary);
        // The request object carries only the objectId taken from the bridge; no other request
        // field is filled in here before it is handed to TDSFriends.acceptFriendRequest.
        LCFriendshipRequest lcFriendshipRequest = new LCFriendshipRequest();
        lcFriendshipRequest.setObjectId(requestId);
        // The anonymous TypeToken subclass keeps the Map<String, Object> generic type at runtime,
        // so the parser builds a map instead of losing the type to erasure. JSON text that is not
        // an object, such as an array, makes the parse throw before any SDK call.
        Map<String, Object> map = GsonWrapper.getGsonInstance().fromJson(dictionary, new TypeToken<Map<String, Object>>() {
        }.getType());


        // Whichever of the two callbacks the SDK invokes forwards exactly one response to
        // resultCallback.
        TDSFriends.acceptFriendRequest(lcFriendshipRequest, map, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // Success carries no payload, only the true flag.
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                // Failure pattern used throughout the class: a false flag, with the TDSFriendError
                // serialized by FriendDataUtil.toJSONString as data, so the bridge side reads
                // error details from the data field.
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }


    /**
     * @param objectId       被添加好友的 objectId
     * @param attributes     备注信息，用于请求中更多展示内容
     * @param resultCallback 结果回调
     * @doc 根据对方的 objectId 发送好友请求
     * @doc-name 添加好友请求
     */
    @Override
    public void addFriendByObjectId(String objectId, String attributes, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends addFriendByObjectId objectId:" + objectId + " attrs:" + attributes);

        // Same TypeToken parse as acceptFriendRequest; the parsed map goes to the SDK together
        // with the target objectId.
        Map<String, Object> map = GsonWrapper.getGsonInstance().fromJson(attributes, new TypeToken<Map<String, Object>>() {
        }.getType());
        // addFriendByShortCode below differs only in the lookup key and the SDK method; both reply
        // with true and no data, or false and the error JSON.
        TDSFriends.addFriend(objectId, map, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @param shortCode      shortCode
     * @param attributes     备注信息，用于请求中更多展示内容
     * @param resultCallback 结果回调
     * @doc-name 添加好友请求
     * @doc 根据 shortCode 添加好友
     */
    @Override
    public void addFriendByShortCode(String shortCode, String attributes, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends addFriendByShortCode shortCode:" + shortCode + " attrs:" + attributes);

        Map<String, Object> map = GsonWrapper.getGsonInstance().fromJson(attributes, new TypeToken<Map<String, Object>>() {
        }.getType());
        // The short code is passed straight to TDSFriends, with the same attribute map handling as
        // the objectId variant.
        TDSFriends.addFriendByShortCode(shortCode, map, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }


    /**
     * @param objectId       tapId
     * @param resultCallback 回调
     * @doc 屏蔽好友
     * @doc-name 屏蔽好友
     */
    @Override
    public void blockFriendByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TDSFriends blockFriendByObjectId objectId = " + objectId);

        // This block goes through TDSFriends, while blockTapUserByObjectId and
        // followBlockByObjectId use TDSFollows; the three are separate SDK calls with separate
        // reply shapes.
        TDSFriends.blockFriend(objectId, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @param objectId       要屏蔽用户的tapId
     * @param resultCallback block callback
     * @doc 屏蔽指定用户
     * @doc-name 屏蔽用户
     */
    @Override
    public void blockTapUserByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow blockTapUserByObjectId:" + objectId);
        // TDSFollows.blockTapUser takes a TDSUser rather than an id, so a new user is created with
        // only its objectId set. The follow, unfollow and unblock Tap-user methods repeat this
        // pattern.
        TDSUser user = new TDSUser();
        user.setObjectId(objectId);

        // A Void result, so success sends true with null data, unlike followBlockByObjectId, which
        // returns a HandleResult.
        TDSFollows.blockTapUser(user, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }


    /**
     * 通过shortcode屏蔽指定Tap用户
     ***/
    @Override
    public void blockTapUserByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow blockTapUserByShortCode shortCode:" + shortCode);

        // The short-code variant needs no TDSUser; the code goes straight to the SDK.
        TDSFollows.blockTapUserByShortCode(shortCode, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @param tapId          tapId
     * @param resultCallback 回调
     * @doc-name 检测好友关系
     * @doc 判断当前用户是否是指定用户的好友
     */
    @Override
    public void checkFriendShip(String tapId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends checkFriendShip objectId:" + tapId);

        // The friendship answer travels in the response flag itself, not in the data field.
        TDSFriends.checkFriendship(tapId, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean isFriend) {
                // Here the flag means "is a friend". A true reply has null data, while false can
                // mean not a friend (null data) or a failed check (error JSON as data). The
                // receiver tells them apart by the data field.
                resultCallback.onResult(new TDSFriendResponse(isFriend, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @param richPresenceKeys 关键词
     * @doc 清空当前玩家对应的丰文本
     * @doc-name 清除RichPresence
     */
    @Override
    public void clearRichPresence(String[] richPresenceKeys, BridgeCallback callback) {
        mFriendLogger.i("TapFriends saveRichPresence :" + FriendDataUtil.toJSONString(richPresenceKeys));

        // Arrays.asList wraps the caller's array as a fixed-size list without copying it. A null
        // array throws NullPointerException here, and an empty array is passed on as an empty
        // list.
        TDSFriendCommon.clearRichPresences(Arrays.asList(richPresenceKeys), new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                callback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                callback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });

    }

    /**
     * @param requestId      好友请求ID
     * @param resultCallback 结果回调
     * @doc 拒绝好友请求
     * @doc-name 拒绝好友请求
     */
    @Override
    public void declineFriendRequest(String requestId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends declineFriendRequest requestId:" + requestId);
        // As in acceptFriendRequest, only the objectId is set, so the SDK gets just the request
        // id.
        LCFriendshipRequest lcFriendshipRequest = new LCFriendshipRequest();
        lcFriendshipRequest.setObjectId(requestId);


        // Decline takes no extra attributes, unlike accept, so no JSON is parsed on this path.
        TDSFriends.declineFriendRequest(lcFriendshipRequest, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });

    }

    /**
     * @doc 根据 objectId 删除好友
     * @doc-name 删除好友
     */
    @Override
    public void deleteFriendByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends deleteFriendByObjectId objectId:" + objectId);
        // Deletion needs only the friend's objectId; no request or TDSUser object is built.
        TDSFriends.deleteFriend(objectId, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc-name 删除好友请求
     * @doc 根据 objectId 删除好友请求
     */
    @Override
    public void deleteFriendRequest(String requestId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends deleteFriendRequest requestId:" + requestId);
        LCFriendshipRequest lcFriendshipRequest = new LCFriendshipRequest();
        lcFriendshipRequest.setObjectId(requestId);

        // Unlike the other friend-request calls, deleteFriendRequest reports a Boolean result
        // instead of Void.
        TDSFriends.deleteFriendRequest(lcFriendshipRequest, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // That Boolean becomes the response flag directly, so an SDK false and a failure
                // both send false; only the data field, null versus error JSON, separates them.
                resultCallback.onResult(new TDSFriendResponse(aBoolean, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 拉黑指定用户
     * @doc-name 拉黑指定用户
     */
    @Override
    public void followBlockByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows followBlockByObjectId:" + objectId);

        // The follow-side block returns a HandleResult. Its serialized form becomes the success
        // payload, instead of the null data that the Void-based block methods send.
        TDSFollows.block(objectId, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 根据 shortCode 拉黑指定用户
     * @doc-name 根据 shortCode 拉黑指定用户
     */
    @Override
    public void followBlockByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows followBlockByShortCode:" + shortCode);
        // Same HandleResult reply as followBlockByObjectId, keyed by short code instead of
        // objectId.
        TDSFollows.blockByShortCode(shortCode, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 根据 objectId 关注用户
     * @doc-name 关注用户
     */
    @Override
    public void followByObjectId(String objectId, String attributes, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow followByShortCode objectId:" + objectId + " attrs:" + attributes);
        // The attributes JSON is parsed into a map the same way as for adding friends and goes
        // along with the follow.
        Map<String, Object> map = GsonWrapper.getGsonInstance().fromJson(attributes, new TypeToken<Map<String, Object>>() {
        }.getType());

        // Success data is the serialized HandleResult; failure is the usual false flag with the
        // error JSON.
        TDSFollows.follow(objectId, map, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 根据 shortCode 关注用户
     * @doc-name 根据 shortCode 关注用户
     */
    @Override
    public void followByShortCode(String shortCode, String attributes, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow followByShortCode shortCode:" + shortCode + " attrs:" + attributes);
        Map<String, Object> map = GsonWrapper.getGsonInstance().fromJson(attributes, new TypeToken<Map<String, Object>>() {
        }.getType());

        // Short-code follow; its parsing and reply shape match followByObjectId.
        TDSFollows.followByShortCode(shortCode, map, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 查询拉黑用户列表
     * @doc-name 查询拉黑用户列表
     */
    @Override
    public void followQueryBlockList(int limit, String cursor, String conditions, BridgeCallback resultCallback) {
        mFriendLogger.i("followQueryBlockList:");
        // Only the exact text "online" selects the online sort. For example, "Online" or "" fall
        // to the empty condition because equals is case-sensitive, and a null conditions string
        // throws NullPointerException before any request.
        SortCondition tmpCondition = conditions.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        // FriendRequestConfig gets only page size and sort order, with no platform or cache
        // policy. The cursor is not part of the config; it travels as a separate query argument.
        FriendRequestConfig config = new FriendRequestConfig.Builder().pageSize(limit).sortCondition(tmpCondition).build();

        // The reply shape built in this callback is shared by all four follow-list queries.
        TDSFollows.queryBlockList(config, cursor, new Callback<FriendResult>() {
            @Override
            public void onSuccess(FriendResult friendResult) {
                // Result shape: a map with "cursor" and "friendsInfo", where friendsInfo holds
                // TDSFriendEngineInfo wrappers. The name followeeInfo is only a local variable and
                // does not appear in the output.
                Map<String, Object> followeeInfo = new HashMap<>(2);
                followeeInfo.put("cursor", friendResult.getCursor());
                List<TDSFriendEngineInfo> list = new ArrayList<>();
                // Each TDSFriendInfo is wrapped before serialization, so the bridge receives
                // TDSFriendEngineInfo's field layout rather than the SDK type. The list keeps the
                // SDK's order, and an empty page yields an empty array next to the cursor.
                for (TDSFriendInfo friendInfo : friendResult.getFriendList()) {
                    list.add(new TDSFriendEngineInfo(friendInfo));
                }
                followeeInfo.put("friendsInfo", list);
                // The whole map is serialized once into the data field, so the receiver parses a
                // single JSON object to get both the page and the cursor.
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(followeeInfo)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 查询 followee 列表（被关注用户列表）
     * @doc-name 查询 followee 列表（被关注用户列表）
     */
    @Override
    public void followQueryFolloweeList(int limit, String cursor, String conditions, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows followQueryFolloweeList pageSize:" + limit + " cursor:" + cursor + " condition:" + conditions);
        SortCondition tmpCondition = conditions.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        // limit is passed through unchanged as page size, with the same sort rule as
        // followQueryBlockList.
        FriendRequestConfig config = new FriendRequestConfig.Builder().pageSize(limit).sortCondition(tmpCondition).build();

        // Same cursor-plus-friendsInfo reply as the block list; only the SDK query differs.
        TDSFollows.queryFolloweeList(config, cursor, new Callback<FriendResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(FriendResult friendResult) {
                Map<String, Object> followeeInfo = new HashMap<>(2);
                followeeInfo.put("cursor", friendResult.getCursor());
                List<TDSFriendEngineInfo> list = new ArrayList<>();
                for (TDSFriendInfo friendInfo : friendResult.getFriendList()) {
                    list.add(new TDSFriendEngineInfo(friendInfo));
                }
                followeeInfo.put("friendsInfo", list);
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(followeeInfo)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 查询 follower 列表（粉丝列表）
     * @doc-name 查询 follower 列表（粉丝列表）
     */
    @Override
    public void followQueryFollowerList(int limit, String cursor, String conditions, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows followQueryFollowerList pageSize:" + limit + " cursor:" + cursor + " condition:" + conditions);
        SortCondition tmpCondition = conditions.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        // Built like the followee config, so any change to the sort rule must be made in all four
        // follow-list methods.
        FriendRequestConfig config = new FriendRequestConfig.Builder().pageSize(limit).sortCondition(tmpCondition).build();

        TDSFollows.queryFollowerList(config, cursor, new Callback<FriendResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(FriendResult friendResult) {
                Map<String, Object> followeeInfo = new HashMap<>(2);
                followeeInfo.put("cursor", friendResult.getCursor());
                List<TDSFriendEngineInfo> list = new ArrayList<>();
                for (TDSFriendInfo friendInfo : friendResult.getFriendList()) {
                    list.add(new TDSFriendEngineInfo(friendInfo));
                }
                followeeInfo.put("friendsInfo", list);
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(followeeInfo)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 查询 mutual 列表（好友列表）
     * @doc-name 查询 mutual 列表（好友列表）
     */
    @Override
    public void followQueryMutualList(int limit, String cursor, String conditions, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows followQueryMutualList pageSize:" + limit + " cursor:" + cursor + " condition:" + conditions);
        SortCondition tmpCondition = conditions.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        FriendRequestConfig config = new FriendRequestConfig.Builder().pageSize(limit).sortCondition(tmpCondition).build();

        // The mutual list reuses the identical conversion and reply map.
        TDSFollows.queryMutualList(config, cursor, new Callback<FriendResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(FriendResult friendResult) {
                Map<String, Object> followeeInfo = new HashMap<>(2);
                followeeInfo.put("cursor", friendResult.getCursor());
                List<TDSFriendEngineInfo> list = new ArrayList<>();
                for (TDSFriendInfo friendInfo : friendResult.getFriendList()) {
                    list.add(new TDSFriendEngineInfo(friendInfo));
                }
                followeeInfo.put("friendsInfo", list);
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(followeeInfo)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });

    }

    /**
     * @doc 关注指定用户
     * @doc-name 关注指定用户
     */
    @Override
    public void followTapUserByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow followTapUserByObjectId objectId:" + objectId);

        // The same TDSUser wrapping as blockTapUserByObjectId: a new user with only its objectId.
        TDSUser user = new TDSUser();
        user.setObjectId(objectId);

        TDSFollows.followTapUser(user, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * 通过shortCode关注指定 Tap用户
     * ***/
    @Override
    public void followTapUserByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow followTapUserByShortCode shortCode:" + shortCode);

        // The short-code follow of a Tap user sends true with null data on success, not a
        // HandleResult.
        TDSFollows.followTapUserByShortCode(shortCode, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 取消拉黑指定用户
     * @doc-name 取消拉黑指定用户
     */
    @Override
    public void followUnBlockByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows followUnBlockByObjectId:" + objectId);
        // Unblock returns a HandleResult like block and follow, and its serialized form is the
        // success payload.
        TDSFollows.unblock(objectId, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 根据 shortCode 取消拉黑指定用户
     * @doc-name 根据 shortCode 取消拉黑指定用户
     */
    @Override
    public void followUnBlockByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows followUnBlockByShortCode:" + shortCode);
        TDSFollows.unblockByShortCode(shortCode, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 分页查询拉黑好友列表
     * @doc-name 分页查询拉黑好友列表
     */
    @Override
    public void friendQueryBlockList(int from, int limit, BridgeCallback resultCallback) {
        mFriendLogger.i("TDSFriends friendQueryBlockList from = " + from + " limit = " + limit);

        // The friend-side block list is queried with from and limit instead of a cursor and
        // config. The reply is a bare JSON array with no cursor field, unlike
        // followQueryBlockList.
        TDSFriends.queryBlockList(from, limit, new ListCallback<TDSFriendInfo>() {
            @Override
            public void onSuccess(List<TDSFriendInfo> list) {
                mFriendLogger.i("query block result:" + FriendDataUtil.toJSONString(list));
                List<TDSFriendEngineInfo> resultList = new ArrayList<>();
                // Entries are converted to TDSFriendEngineInfo in list order; an empty result
                // still sends true with an empty array.
                for (TDSFriendInfo friendInfo : list) {
                    resultList.add(new TDSFriendEngineInfo(friendInfo));
                }
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(resultList)).toJSON());

            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 以Toast形式展示Friend信息
     * @doc-name 以Toast形式展示Friend信息
     */
    @Override
    public void friendsToast(String text, Activity activity) {
        // Shows the text on the given Activity for the short duration. Toast.makeText needs a
        // thread with a Looper, so this must be called from the main thread or another thread that
        // has prepared one. No callback is made.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * @doc 生成分享链接
     * @doc-name 生成分享链接
     */
    @Override
    public void generateFriendInvitationLink(String invitationId, String queries, BridgeCallback resultCallback) {
        mFriendLogger.i("generateFriendInvitationLink:" + invitationId + " query:" + queries);
        // The queries JSON is parsed with GsonWrapper.parseObject into a Map<String, Object>, and
        // the map is handed to the SDK with the invitation id.
        Map<String, Object> map = GsonWrapper.parseObject(queries, new TypeToken<Map<String, Object>>() {
        }.getType());

        TDSFriends.generateFriendInvitationLink(invitationId, map, new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // The generated link string is sent as-is in the data field. It is not passed
                // through FriendDataUtil.toJSONString, unlike the object results elsewhere.
                resultCallback.onResult(new TDSFriendResponse(true, s).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * 处理关注分享链接
     * ***/
    @Override
    public void handFollowInvitationLink(String url, BridgeCallback resultCallback) {
        mFriendLogger.i("handFollowInvitationLink:" + url);

        // The follow invitation goes through TDSFollows and answers with a serialized
        // HandleResult. handFriendInvitationLink below uses TDSFriends and sends no data on
        // success.
        TDSFollows.handleFriendInvitationLink(url, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 处理分享链接
     * @doc-name 处理分享链接
     */
    @Override
    public void handFriendInvitationLink(String url, BridgeCallback resultCallback) {
        mFriendLogger.i("handFriendInvitationLink:" + url);

        // The friend-side link handling returns Void, so success carries only the true flag.
        TDSFriends.handFriendInvitationLink(url, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc-name 下线
     * @doc 下线的时候需要调用该方法
     */
    @Override
    public void offline() {
        mFriendLogger.i("TapFriends offline");
        // offline takes no callback, so the bridge gets no confirmation; online below reports its
        // outcome.
        TDSFriendCommon.offline();
    }

    /**
     * @doc-name 上线
     * @doc 上线的时候需要调用该方法
     */
    @Override
    public void online(BridgeCallback callback) {
        mFriendLogger.i("TapFriends online");

        // Success of going online sends true with no data; failure sends the error JSON.
        TDSFriendCommon.online(new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                callback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                callback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 分享链接解析
     * @doc-name 分享链接解析
     */
    @Override
    public void parseFriendInvitationLink(String link, BridgeCallback resultCallback) {
        mFriendLogger.i("parseFriendInvitationLink:" + link);

        // ShareUtil parses the link locally with no SDK call, so resultCallback is called once
        // before this method returns.
        TDSFriendLinkInfo friendLinkInfo = ShareUtil.parseShareLink(link);
        TDSFriendResponse response;
        // A link that ShareUtil cannot parse comes back as null and is answered with false, null
        // data and the explicit code -1 from the three-argument constructor.
        if (friendLinkInfo == null) {
            response = new TDSFriendResponse(false, null, -1);
        } else {
            // Capacity 3 fits the three keys roleName, identity and queries.
            Map<String, Object> map = new HashMap<>(3);
            map.put("roleName", friendLinkInfo.getRoleName());
            map.put("identity", friendLinkInfo.getIdentity());
            // queries is serialized on its own before the outer map is serialized. It therefore
            // arrives as encoded text nested inside the outer JSON, and the receiver must decode
            // it a second time.
            map.put("queries", FriendDataUtil.toJSONString(friendLinkInfo.getQueries()));
            response = new TDSFriendResponse(true, FriendDataUtil.toJSONString(map));
        }
        resultCallback.onResult(response.toJSON());
    }

    /**
     * @doc 直接搜索用好友
     * @doc-name 直接搜索用好友
     */
    @Override
    public void queryFriendByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends queryFriendsByObjectId objectId:" + objectId);

        // The single user found is wrapped in TDSFriendEngineInfo, so the reply has the same shape
        // as one entry of the friend lists.
        TDSFriendCommon.searchUserById(objectId, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo friendInfo) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(new TDSFriendEngineInfo(friendInfo))).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 根据 shortCode 搜索好友
     * @doc-name 根据 shortCode 搜索好友
     */
    @Override
    public void queryFriendByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends queryFriendsByShortCode shortCode:" + shortCode);

        // Same reply shape as queryFriendByObjectId, with the short code as the lookup key.
        TDSFriendCommon.searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo friendInfo) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(new TDSFriendEngineInfo(friendInfo))).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });

    }

    /**
     * @doc 搜索好友请求信息
     * @doc-name 搜索好友请求信息
     */
    @Override
    public void queryFriendRequest(int status, int from, int limit, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends queryFriendRequest status:" + status + " from:" + from + " limit:" + limit);

        // status, from and limit are passed through unchanged. The reply is a JSON array of maps
        // built by FriendDataUtil.lcRequestToMap.
        TDSFriends.queryFriendRequestList(status, from, limit, new ListCallback<LCFriendshipRequest>() {
            @Override
            public void onSuccess(List<LCFriendshipRequest> list) {
                mFriendLogger.i("query Friend request result:" + FriendDataUtil.toJSONString(list));
                List<Map<String, Object>> requestList = new ArrayList<>();
                for (LCFriendshipRequest request : list) {
                    // The requests are LCFriendshipRequest objects here, so lcRequestToMap is
                    // used. The WithFriendState variant below receives TDSFriendshipRequest and
                    // uses tdsRequestToMap instead.
                    requestList.add(FriendDataUtil.lcRequestToMap(request));
                }
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(requestList)).toJSON());

            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });

    }

    /**
     * @doc 分页查询当前玩家好友请求
     * @doc-name 分页查询当前玩家好友请求
     */
    @Override
    public void queryFriendRequestWithFriendStateList(int status, int from, int limit, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends queryFriendRequestWithFriendStateList status:" + status + " from:" + from + " limit:" + limit);

        TDSFriends.queryFriendRequestWithFriendStateList(status, from, limit, new ListCallback<TDSFriendshipRequest>() {
            @Override
            public void onSuccess(List<TDSFriendshipRequest> list) {
                mFriendLogger.i("query Friend request result:" + FriendDataUtil.toJSONString(list));
                List<Map<String, Object>> requestList = new ArrayList<>();
                for (TDSFriendshipRequest request : list) {
                    // tdsRequestToMap is also the converter the status listener uses for request
                    // events, so these entries match the payload of those events.
                    requestList.add(FriendDataUtil.tdsRequestToMap(request));
                }
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(requestList)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 根据用户昵称模糊搜索
     * @doc-name 根据用户昵称模糊搜索
     */
    @Override
    public void queryFriendsByNickName(String nickname, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends queryFriendsByNickName nickName:" + nickname);

        // Nickname search returns a list converted entry by entry like queryFriendsList; an empty
        // match list is still a success with an empty array.
        TDSFriendCommon.searchUserByName(nickname, new ListCallback<TDSFriendInfo>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(List<TDSFriendInfo> list) {
                mFriendLogger.i("queryFriendsByNickName result:" + FriendDataUtil.toJSONString(list));
                List<TDSFriendEngineInfo> resultList = new ArrayList<>();
                for (TDSFriendInfo friendInfo : list) {
                    resultList.add(new TDSFriendEngineInfo(friendInfo));
                }
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(resultList)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 分页查询当前玩家好友列表
     * @doc-name 分页查询当前玩家好友列表
     */
    @Override
    public void queryFriendsList(int from, int limit, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends queryFriendsList from:" + from + " limit:" + limit);

        // The friend list uses the same from and limit paging as friendQueryBlockList, and its
        // reply is a bare array without a cursor.
        TDSFriends.queryFriendList(from, limit, new ListCallback<TDSFriendInfo>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(List<TDSFriendInfo> list) {
                mFriendLogger.i("query friend result:" + FriendDataUtil.toJSONString(list));
                List<TDSFriendEngineInfo> resultList = new ArrayList<>();
                for (TDSFriendInfo friendInfo : list) {
                    resultList.add(new TDSFriendEngineInfo(friendInfo));
                }
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(resultList)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }


    /**
     * @param thirdPartyPlatform 第三方应用的关注平台
     * @param limit              分页限制数
     * @param cursor             遍历游标
     * @param conditions         排序条件, String类型
     * @param cacheStrategy      缓存策略
     * @param resultCallback     回调
     * @doc 查询用户第三方 followee 列表
     * @doc-name 查询用户第三方 followee 列表
     */
    @Override
    public void queryThirdFolloweeList(String thirdPartyPlatform, int limit, String cursor, String conditions, int cacheStrategy, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows queryThirdFolloweeList pageSize:" + limit + " cursor:" + cursor + " condition:" + conditions);
        SortCondition tmpCondition = conditions.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        // Same sort and cache rules as createThirdRequest: only "online" sorts by online state,
        // and only cacheStrategy == 1 forces network.
        ThirdPartyFriendRequestConfig config = new ThirdPartyFriendRequestConfig.Builder()
                .sortCondition(tmpCondition)
                .pageSize(limit).platform(thirdPartyPlatform)
                .cachePolicy(cacheStrategy == 1 ? CachePolicy.ONLY_NETWORK : CachePolicy.CACHE_ELSE_NETWORK)
                .build();

        // The third-party lists answer through parseThirdPartyResult, so their data key is
        // "thirdFriendsInfo" rather than the "friendsInfo" used by the first-party follow lists.
        TDSFollows.queryThirdPartyFolloweeList(config, cursor, new Callback<ThirdPartyFriendResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(ThirdPartyFriendResult thirdPartyFriendResult) {
                // subscribe runs the chain at once on this thread because no scheduler is given.
                // The single emitted map is serialized and sent to resultCallback.
                parseThirdPartyResult(thirdPartyFriendResult).subscribe(thirdMap -> resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(thirdMap)).toJSON()));
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @param thirdPartyPlatform 第三方应用的关注平台
     * @param limit              分页限制数
     * @param cursor             遍历游标
     * @param conditions         排序条件, String类型
     * @param cacheStrategy      缓存策略
     * @param resultCallback     回调
     * @doc 查询用户第三方 follower 列表
     * @doc-name 查询用户第三方 follower 列表
     */
    @Override
    public void queryThirdFollowerList(String thirdPartyPlatform, int limit, String cursor, String conditions, int cacheStrategy, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows queryThirdFollowerList pageSize:" + limit + " cursor:" + cursor + " condition:" + conditions);
        SortCondition tmpCondition = conditions.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        // Same sort and cache rules as createThirdRequest: only "online" sorts by online state,
        // and only cacheStrategy == 1 forces network.
        ThirdPartyFriendRequestConfig config = new ThirdPartyFriendRequestConfig.Builder()
                .sortCondition(tmpCondition)
                .pageSize(limit).platform(thirdPartyPlatform)
                .cachePolicy(cacheStrategy == 1 ? CachePolicy.ONLY_NETWORK : CachePolicy.CACHE_ELSE_NETWORK)
                .build();

        TDSFollows.queryThirdPartyFollowerList(config, cursor, new Callback<ThirdPartyFriendResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(ThirdPartyFriendResult thirdPartyFriendResult) {
                // Same synchronous subscription as the followee query; the lambda is the one place
                // the success response is sent.
                parseThirdPartyResult(thirdPartyFriendResult).subscribe(thirdMap -> resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(thirdMap)).toJSON()));
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @param thirdPartyPlatform 第三方应用的关注平台
     * @param limit              分页限制数
     * @param cursor             遍历游标
     * @param conditions         排序条件, String类型
     * @param cacheStrategy      缓存策略
     * @param resultCallback     回调
     * @doc 查询用户第三方黑名单列表
     * @doc-name 查询用户第三方黑名单列表
     */
    @Override
    public void queryThirdPartyBlockList(String thirdPartyPlatform, int limit, String cursor, String conditions, int cacheStrategy, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows queryThirdPartyBlockList pageSize:" + limit + " cursor:" + cursor + " condition:" + conditions);

        // This is the only third-party query that builds its config through createThirdRequest.
        ThirdPartyFriendRequestConfig thirdPartyConfig = createThirdRequest(limit, thirdPartyPlatform, conditions, cacheStrategy);
        // The block list is answered with the same map of cursor and thirdFriendsInfo as the other
        // third-party lists.
        TDSFollows.queryThirdPartyBlockList(thirdPartyConfig, cursor, new Callback<ThirdPartyFriendResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(ThirdPartyFriendResult thirdPartyFriendResult) {
                // The reply is built only after the whole page has been converted into maps.
                parseThirdPartyResult(thirdPartyFriendResult).subscribe(thirdMap -> resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(thirdMap)).toJSON()));

            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @param thirdPartyPlatform 第三方应用的关注平台
     * @param limit              分页限制数
     * @param cursor             遍历游标
     * @param conditions         排序条件, String类型
     * @param cacheStrategy      缓存策略
     * @param resultCallback     回调
     * @doc 查询用户第三方 mutual 列表
     * @doc-name 查询用户第三方 mutual 列表
     */
    @Override
    public void queryThirdPartyMutualList(String thirdPartyPlatform, int limit, String cursor, String conditions, int cacheStrategy, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows queryThirdPartyMutualList pageSize:" + limit + " cursor:" + cursor + " condition:" + conditions);
        SortCondition tmpCondition = conditions.equals("online") ? SortCondition.getOnlineCondition() : SortCondition.getEmptyCondition();
        // Same sort and cache rules as createThirdRequest: only "online" sorts by online state,
        // and only cacheStrategy == 1 forces network.
        ThirdPartyFriendRequestConfig config = new ThirdPartyFriendRequestConfig.Builder()
                .sortCondition(tmpCondition)
                .pageSize(limit).platform(thirdPartyPlatform)
                .cachePolicy(cacheStrategy == 1 ? CachePolicy.ONLY_NETWORK : CachePolicy.CACHE_ELSE_NETWORK)
                .build();

        TDSFollows.queryThirdPartyMutualList(config, cursor, new Callback<ThirdPartyFriendResult>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(ThirdPartyFriendResult thirdPartyFriendResult) {
                // Each call to parseThirdPartyResult builds a new Observable from this result
                // alone, so concurrent third-party queries share no state.
                parseThirdPartyResult(thirdPartyFriendResult).subscribe(thirdMap -> resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(thirdMap)).toJSON()));

            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 注册好友状态变化通知
     * @doc-name 注册好友状态变化通知
     */
    @Override
    public void registerFriendsStatusListener(BridgeCallback callback) {
        mFriendLogger.i("TapFriends registerFriendsStatusListener");
        // Each override first calls super and then pushes one response into the same callback.
        // That callback therefore fires once per event for as long as the listener stays
        // registered, unlike the single-reply callbacks of the other methods.
        TDSFriendCommon.registerFriendStatusChangedListener(new FriendStatusChangedListener() {
            @Override
            public void onConnectError(int code, String msg) {
                super.onConnectError(code, msg);
                // The connect error is the only event sent with a false flag. Its data is a map of
                // code and msg, and the third argument carries ON_CONNECTED_ERROR's code so the
                // receiver can tell events apart.
                Map<String, Object> result = new HashMap<>();
                result.put("code", code);
                result.put("msg", msg);
                FriendsStatusChangedCode statusCode = FriendsStatusChangedCode.ON_CONNECTED_ERROR;
                callback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(result), statusCode.code).toJSON());
            }

            @Override
            public void onConnected() {
                super.onConnected();
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_CONNECTED;
                // Connection events carry no data; the receiver relies on the event code alone.
                callback.onResult(new TDSFriendResponse(true, null, code.code).toJSON());

            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_DISCONNECTED;
                // Disconnection is reported with a true flag and null data, told apart from
                // onConnected only by its code.
                callback.onResult(new TDSFriendResponse(true, null, code.code).toJSON());

            }

            @Override
            public void onFriendAdd(TDSFriendInfo friendInfo) {
                super.onFriendAdd(friendInfo);
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_FRIEND_ADD;
                // A new friend arrives as a serialized TDSFriendEngineInfo, the same shape as the
                // list entries.
                callback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(new TDSFriendEngineInfo(friendInfo)), code.code).toJSON());
            }

            @Override
            public void onFriendOffline(String objectId) {
                super.onFriendOffline(objectId);
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_FRIEND_OFFLINE;
                // Online and offline events send the raw objectId string as data, without JSON
                // encoding.
                callback.onResult(new TDSFriendResponse(true, objectId, code.code).toJSON());
            }

            @Override
            public void onFriendOnline(String objectId) {
                super.onFriendOnline(objectId);
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_FRIEND_ONLINE;
                callback.onResult(new TDSFriendResponse(true, objectId, code.code).toJSON());

            }

            @Override
            public void onNewRequestComing(TDSFriendshipRequest request) {
                super.onNewRequestComing(request);
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_REQUEST_COMING;
                // Request events reuse tdsRequestToMap, so the payload matches entries of
                // queryFriendRequestWithFriendStateList.
                callback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(FriendDataUtil.tdsRequestToMap(request)), code.code).toJSON());
            }

            @Override
            public void onRequestAccepted(TDSFriendshipRequest request) {
                super.onRequestAccepted(request);
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_REQUEST_ACCEPT;
                // The accept and decline events differ from the new-request event only in the
                // status code.
                callback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(FriendDataUtil.tdsRequestToMap(request)), code.code).toJSON());
            }

            @Override
            public void onRequestDeclined(TDSFriendshipRequest request) {
                super.onRequestDeclined(request);
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_REQUEST_DECLINE;
                callback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(FriendDataUtil.tdsRequestToMap(request)), code.code).toJSON());

            }

            @Override
            public void onRichPresenceChanged(String source, TDSRichPresence presence) {
                super.onRichPresenceChanged(source, presence);
                // The source user id and the TDSRichPresence object are put in one map and
                // serialized together.
                Map<String, Object> richPresence = new HashMap<>();
                richPresence.put("userId", source);
                richPresence.put("richPresence", presence);
                FriendsStatusChangedCode code = FriendsStatusChangedCode.ON_RICH_PRESENCE_CHANGED;
                callback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(richPresence), code.code).toJSON());
            }
        });

    }

    /**
     * @doc 移除好友状态监听
     * @doc-name 移除好友状态监听
     */
    @Override
    public void removeFriendsStatusListener() {
        mFriendLogger.i("TapFriends removeFriendsStatusListener");
        // Takes no callback; the BridgeCallback given to registerFriendsStatusListener receives no
        // message from this call.
        TDSFriendCommon.removeFriendStatusChangedListener();

    }

    /**
     * @param richPresence   richPresence
     * @param resultCallback callback
     * @doc-name 保存RichPresence
     * @doc 保存RichPresence
     */
    @Override
    public void saveRichPresence(String richPresence, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFriends saveRichPresence :" + richPresence);

        // The text is parsed as a Map<String, String>. clearRichPresence takes the keys to remove
        // as a separate array instead of a map.
        Map<String, String> stringMap = GsonWrapper.parseObject(richPresence, new TypeToken<Map<String, String>>() {
        }.getType());
        // Saving rich presence replies with true and no data, or false and the error JSON.
        TDSFriendCommon.setRichPresences(stringMap, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());

            }
        });

    }

    /**
     * @doc 设置默认的分享链接地址
     * @doc-name 设置默认的分享链接地址
     */
    @Override
    public void setShareLink(String url) {
        mFriendLogger.i("TapFriends setShareLink link:" + url);
        // Hands the default share link to TDSFriendCommon; there is no callback, so the bridge
        // receives no confirmation.
        TDSFriendCommon.setShareLink(url);
    }


    /*
     * @doc 取消屏蔽指定用户
     * @doc-name 取消屏蔽指定用户
     */
    @Override
    public void unBlockTapUserByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow unBlockTapUserByObjectId:" + objectId);
        // Mirrors blockTapUserByObjectId: a new TDSUser with only its objectId set.
        TDSUser user = new TDSUser();
        user.setObjectId(objectId);

        TDSFollows.unblockTapUser(user, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * 根据ShortCode取消屏蔽指定Tap用户
     * ***/
    @Override
    public void unBlockTapUserByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow unBlockTapUserByShortCode shortCode:" + shortCode);

        // The short-code unblock of a Tap user needs no TDSUser and sends null data on success.
        TDSFollows.unblockTapUserByShortCode(shortCode, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });

    }

    /**
     * @doc 取关指定用户
     * @doc-name 取关指定用户
     */
    @Override
    public void unFollowByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollows unFollowByObjectId:" + objectId);
        // Unfollow by objectId goes through TDSFollows.unfollow and returns a HandleResult.
        // unfollowTapUserByObjectId instead wraps the id in a TDSUser and sends no data.
        TDSFollows.unfollow(objectId, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 根据 shortCode 取关指定用户
     * @doc-name 根据 shortCode 取关指定用户
     */
    @Override
    public void unFollowByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow unFollowByShortCode shortCode:" + shortCode);

        // The short-code unfollow returns a serialized HandleResult, matching unFollowByObjectId.
        TDSFollows.unfollowByShortCode(shortCode, new Callback<HandleResult>() {
            @Override
            public void onSuccess(HandleResult handleResult) {
                resultCallback.onResult(new TDSFriendResponse(true, FriendDataUtil.toJSONString(handleResult)).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc-name 取消屏蔽此好友
     * @doc 取消屏蔽此好友
     */
    @Override
    public void unblockFriendByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TDSFriends unblockFriendByObjectId objectId = " + objectId);

        // The friend-side unblock is the counterpart of blockFriendByObjectId through TDSFriends;
        // success sends no data.
        TDSFriends.unblockFriend(objectId, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * @doc 取关指定用户
     * @doc-name 取关指定用户
     */
    @Override
    public void unfollowTapUserByObjectId(String objectId, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow unfollowTapUserByObjectId:" + objectId);
        // Same TDSUser wrapping as the other Tap-user methods.
        TDSUser user = new TDSUser();
        user.setObjectId(objectId);

        TDSFollows.unfollowTapUser(user, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }

    /**
     * 通过shortCode取关指定Tap用户
     * ****/
    @Override
    public void unfollowTapUserByShortCode(String shortCode, BridgeCallback resultCallback) {
        mFriendLogger.i("TapFollow unfollowTapUserByShortCode shortCode:" + shortCode);

        // Like every Void-based call in this class, it sends true with null data or false with the
        // error JSON.
        TDSFollows.unfollowTapUserByShortCode(shortCode, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                resultCallback.onResult(new TDSFriendResponse(true, null).toJSON());
            }

            @Override
            public void onFail(TDSFriendError error) {
                resultCallback.onResult(new TDSFriendResponse(false, FriendDataUtil.toJSONString(error)).toJSON());
            }
        });
    }


}
