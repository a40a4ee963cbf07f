/*
 * Wraps the cloud SDK's friendship calls behind callbacks: it lists friends, friend requests and
 * blocked users, sends, answers and deletes requests, and checks whether a friendship exists.
 * Nearly every public operation first checks init and login state through TDSFriendCommonCore,
 * then validates its arguments, starts one RxJava request on the current TDSUser and converts its
 * onNext or onError into the caller's onSuccess or onFail. The three list queries that return
 * TDSFriendInfo or TDSFriendshipRequest make a second call to RichStateService and pair each user
 * with the rich state at the same index. Short codes and share links are first resolved to a user
 * id and then go through the same id-based methods. addFriend also sends a tracking event after
 * each answer, with the source taken from share-link state kept in TDSFriendCommonCore.
 */
package com.tapsdk.friends;

import android.text.TextUtils;

import cn.leancloud.LCBlockRelation;
import cn.leancloud.LCException;
import cn.leancloud.LCFriendship;
import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.json.JSONObject;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendLinkInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.entities.TDSFriendshipRequest;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.service.RichStateService;
import com.tapsdk.friends.service.ThirdPartyFriendService;
import com.tapsdk.friends.utils.ShareUtil;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so all of its state lives in the SDK's current user and in the
 * TDSFriendCommonCore singleton. Methods are protected and report results only through the
 * callback passed in. A null callback is accepted everywhere, and the work still runs.
 */
public class TDSFriendsCore {

    /**
     * Returns the one instance built by the Singleton enum at the end of the class.
     */
    public static TDSFriendsCore getInstance() {
        return Singleton.INSTANCE.instance;
    }

    /**
     * 从服务端获取好友列表及其状态信息
     */
    protected void getFriendListFromServer(int skip, int limit, ListCallback<TDSFriendInfo> callback) {

        // Does no init or login check of its own. queryFriendList performs that check before it
        // calls here, so a direct caller must make sure a user is logged in first.
        TDSUser user = TDSUser.getCurrentUser();
        LCQuery<LCFriendship> query = user.friendshipQuery();

        // skip and limit go to the query unchanged. Unlike the friend-request queries, a negative
        // skip is not clamped here.
        query.setSkip(skip);
        query.setLimit(limit);
        // onNext receives the whole page as one list, so the callback fires once per call. The
        // Disposable is not stored, which means the request cannot be cancelled from this class.
        query.findInBackground().subscribe(new Observer<List<LCFriendship>>() {
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            public void onNext(@NonNull List<LCFriendship> lcFriendships) {
                // An empty page ends here with an empty mutable list and makes no rich-state
                // request.
                if (lcFriendships == null || lcFriendships.size() == 0) {
                    if (null != callback) {
                        callback.onSuccess(new ArrayList<TDSFriendInfo>());
                    }
                    return;
                }

                final List<TDSUser> followeeNode = new ArrayList<>();
                final List<String> followeeIds = new ArrayList<>();

                // Null entries and followees that cannot be cast to TDSUser are skipped in both
                // lists at once. This keeps followeeNode and followeeIds the same length and in
                // the same order. For example, with three friendships where the second is null,
                // followeeNode gets users 0 and 2 of the page at indexes 0 and 1.
                for (LCFriendship lcFriendship : lcFriendships) {
                    if (null == lcFriendship) {
                        continue;
                    }
                    LCUser lcUser = lcFriendship.getFollowee();
                    TDSUser followee = LCUser.cast(lcUser, TDSUser.class);
                    if (null == followee) {
                        continue;
                    }
                    followeeNode.add(followee);
                    followeeIds.add(followee.getObjectId());
                }

                // 批量获取所有好友的状态信息
                ListCallback<TDSFriendRichState> richStateCallback = new ListCallback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(List<TDSFriendRichState> friendRichList) {
                        // The loop runs to the size of the rich-state list and reads followeeNode
                        // at the same index. It depends on RichStateService returning exactly one
                        // state per id, in the order the ids were sent.
                        int size = friendRichList.size();
                        List<TDSFriendInfo> friends = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            friends.add(new TDSFriendInfo(followeeNode.get(i), friendRichList.get(i)));
                        }

                        if (null != callback) {
                            callback.onSuccess(friends);
                        }
                    }

                    @Override
                    public void onFail(TDSFriendError error) {
                        if (null != callback) {
                            callback.onFail(error);
                        }
                    }
                };
                // This runs even when every entry was filtered out, and in that case it sends an
                // empty id list.
                RichStateService.getInstance().queryFriendsRichPresence(followeeIds, richStateCallback);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                if (null != callback) {
                    // Every RxJava failure is turned into a TDSFriendError before it reaches the
                    // caller.
                    callback.onFail(TDSFriendError.throwError(throwable));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 发起好友邀请
     * @param userId 邀请的用户 id
     */
    protected void addFriend(String userId, Callback<Void> callback) {
        addFriend(userId, null, callback);
    }

    protected void addFriend(String userId, Map<String, Object> attr, Callback<Void> callback) {
        // The two-argument overload arrives here with attr set to null, so both overloads get the
        // same checks.
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // Null and "" are both rejected by TextUtils.isEmpty, and the bad value is passed to
        // invalidParam.
        if (TextUtils.isEmpty(userId)) {
            if (null != callback) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }

        // This value is read before the request starts and only decides the tracking source.
        // handInvitationLink registers the link for this same id just before it calls addFriend,
        // so a non-empty value means the request came from a share link.
        String throughTapShare = TDSFriendCommonCore.getInstance().getTrackShareUri(userId);
        // The sender is read now too: a logout before the answer leaves no current user.
        String currentUserId = TDSUser.currentUser().getObjectId();

        try {
            // Builds a TDSUser that carries only the object id. An LCException thrown here, or
            // while the request is being set up, ends in the catch below instead of onError.
            TDSUser user = LCObject.createWithoutData(TDSUser.class, userId);
            // attr goes to the SDK as the request's extra attributes and may be null.
            TDSUser.getCurrentUser().applyFriendshipInBackground(user, attr).subscribe(new Observer<LCFriendshipRequest>() {
                public void onSubscribe(@NonNull Disposable disposable) {

                }

                public void onNext(@NonNull LCFriendshipRequest request) {
                    if (null != callback) {
                        // The caller is told about success before the tracking event is built. A
                        // slow or failing tracking step therefore does not delay the result.
                        callback.onSuccess(null);
                    }

                    Map<String, String> eventValue = new HashMap<>();
                    // An empty share URI is tagged source "Game" and any other value "ShareLink".
                    // Only the success path clears the stored URI, so after a failed request the
                    // link stays registered for a retry.
                    if (TextUtils.isEmpty(throughTapShare)) {
                        eventValue.put("source", "Game");
                    } else {
                        eventValue.put("source", "ShareLink");
                        TDSFriendCommonCore.getInstance().removeTrackShareUri(throughTapShare);
                    }
                    // The tracking field success is "0" on success and "-1" on failure. Both
                    // events use the sender id captured before the request.
                    eventValue.put("success", "0");
                    eventValue.put("sourceUserId", currentUserId);
                    eventValue.put("objUserId", userId);
                    TDSFriendCommonCore.getInstance().sendTrackEvent(Constants.TrackEvent.NAME_SEND_FRIEND_REQUEST.value, eventValue);
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    if (null != callback) {
                        callback.onFail(TDSFriendError.throwError(throwable));
                    }

                    Map<String, String> eventValue = new HashMap<>();
                    if (TextUtils.isEmpty(throughTapShare)) {
                        eventValue.put("source", "Game");
                    } else {
                        eventValue.put("source", "ShareLink");
                    }
                    eventValue.put("success", "-1");
                    eventValue.put("objUserId", userId);
                    eventValue.put("sourceUserId", currentUserId);
                    // Only the failure event gets an error entry, and it holds the throwable's
                    // message, which may be null.
                    eventValue.put("error", throwable.getMessage());
                    TDSFriendCommonCore.getInstance().sendTrackEvent(Constants.TrackEvent.NAME_SEND_FRIEND_REQUEST.value, eventValue);
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (LCException e) {
            // This path sends no tracking event, because neither onNext nor onError ran.
            if (null != callback) {
                callback.onFail(TDSFriendError.lcError(e));
            }
        }
    }

    protected void addFriendByShortCode(String code, Map<String, Object> attr, Callback<Void> callback) {
        // Turns a short code into a user id. A search failure is passed straight to the caller,
        // and a found user goes through the full addFriend path, including its login check and
        // tracking.
        Callback<TDSFriendInfo> tdsFriendInfoCallback = new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo friendInfo) {
                // The id is taken from the found user's object id, so the share-link lookup in
                // addFriend is done by that id.
                String userId = friendInfo.getUser().getObjectId();
                addFriend(userId, attr, callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (null != callback) {
                    callback.onFail(error);
                }
            }
        };

        // Does no login or empty-code check before searching. Those checks happen only in
        // addFriend after the code resolves, or inside searchUserByShortCode.
        TDSFriendCommonCore.getInstance().searchUserByShortCode(code, tdsFriendInfoCallback);
    }

    /**
     * 解除已经建立关系的好友
     */
    protected void deleteFriend(String userId, Callback<Void> callback) {
        // Same guard order as addFriend: init and login state first, then an empty id.
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            if (null != callback) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }

        // Removes the friendship by unfollowing the given id. The JSON reply is ignored, and
        // success is reported with null.
        TDSUser.getCurrentUser().unfollowInBackground(userId).subscribe(new Observer<JSONObject>() {
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            public void onNext(@NonNull JSONObject jsonObject) {
                if (null != callback) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                if (null != callback) {
                    callback.onFail(TDSFriendError.throwError(throwable));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取已经确认为好友的用户
     */
    protected void queryFriendList(int skip, int limit, ListCallback<TDSFriendInfo> callback) {
        // This guard is the only login check on the friend-list path, because
        // getFriendListFromServer has none.
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // 从服务器获取完整好友列表
        getFriendListFromServer(skip, limit, callback);
    }

    /**
     * 根据状态获取好友申请列表
     */
    protected void queryFriendRequestList(int status, int skip, int limit,
                                       ListCallback<LCFriendshipRequest> callback) {
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        TDSUser user = TDSUser.getCurrentUser();
        // The request query is built for the current user and filtered by the status passed in.
        LCQuery<LCFriendshipRequest> query = user.friendshipRequestQuery(status, true, true);

        // 设置 query 条件
        skip = skip > -1 ? skip : 0;
        // A negative skip such as -3 has just been turned into 0, while limit is passed to the
        // query unchecked.
        query.setSkip(skip);
        query.setLimit(limit);

        query.findInBackground().subscribe(new Observer<List<LCFriendshipRequest>>() {
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            public void onNext(@NonNull List<LCFriendshipRequest> lcFriendshipRequests) {
                // 接收请求获取的数据
                if (null != callback) {
                    // The SDK's request objects are returned as they are, with no rich state, and
                    // an empty page gives an empty list.
                    callback.onSuccess(lcFriendshipRequests);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // 进行异常、错误处理
                if (null != callback) {
                    callback.onFail(TDSFriendError.throwError(throwable));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 获取好友申请 列表
     */

    protected void queryFriendRequestWithFriendStateList(int status,
                                                         int skip,
                                                         int limit,
                                                         ListCallback<TDSFriendshipRequest> callback) {
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        TDSUser user = TDSUser.getCurrentUser();
        // Builds the same query as queryFriendRequestList, but the results are then enriched with
        // each sender's rich state.
        LCQuery<LCFriendshipRequest> query = user.friendshipRequestQuery(status, true, true);

        // 设置 query 条件
        skip = skip > -1 ? skip : 0;
        query.setSkip(skip);
        query.setLimit(limit);


        query.findInBackground().subscribe(new Observer<List<LCFriendshipRequest>>() {

            public void onSubscribe(@NonNull Disposable disposable) {
            }

            public void onNext(@NonNull List<LCFriendshipRequest> lcFriendshipRequests) {
                // 接收请求获取的数据
                if (lcFriendshipRequests.size() > 0) {
                    // For each request, the sender's id and the sender cast to TDSUser are added
                    // at the same index. Unlike the friend list, nothing is skipped here, so
                    // request i, id i and user i always line up.
                    List<String> sourceUserIds = new ArrayList<>();
                    List<TDSUser> sourceUsers = new ArrayList<>();
                    for (int i = 0; i < lcFriendshipRequests.size(); ++i) {
                        LCFriendshipRequest request = lcFriendshipRequests.get(i);
                        sourceUserIds.add(request.getSourceUser().getObjectId());
                        TDSUser sourceUser = LCUser.cast(request.getSourceUser(), TDSUser.class);
                        sourceUsers.add(sourceUser);
                    }

                    // One batched rich-state call is made for all senders. If it fails, the caller
                    // gets that error and none of the requests.
                    RichStateService.getInstance().queryFriendsRichPresence(sourceUserIds, new ListCallback<TDSFriendRichState>() {
                        @Override
                        public void onSuccess(List<TDSFriendRichState> list) {
                            List<TDSFriendshipRequest> result = new ArrayList<>();
                            int size = sourceUserIds.size();
                            for (int i = 0; i < size; ++i) {
                                // Each result pairs the original request with a TDSFriendInfo
                                // built from the sender and the rich state at the same position.
                                // It assumes the state list has at least as many entries as there
                                // are ids.
                                result.add(new TDSFriendshipRequest(lcFriendshipRequests.get(i),
                                        new TDSFriendInfo(sourceUsers.get(i), list.get(i))));
                            }

                            if (null != callback) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onFail(TDSFriendError tdsFriendError) {
                            if (null != callback) {
                                callback.onFail(tdsFriendError);
                            }
                        }
                    });
                } else {
                    if (null != callback) {
                        // An empty page returns Collections.emptyList, which cannot be modified,
                        // unlike the new ArrayList returned by the friend and block lists.
                        callback.onSuccess(Collections.emptyList());
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // 进行异常、错误处理
                if (null != callback) {
                    callback.onFail(TDSFriendError.throwError(throwable));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 同意 or 拒绝 or 删除好友邀请
     * @param action 操作类型: 参考 @{@link Constants.FriendRequestAction}
     * @param attr 附加属性
     */
    protected void handleFriendRequest(Constants.FriendRequestAction action,
                                       LCFriendshipRequest request,
                                       Map<String, Object> attr,
                                       Callback callback) {

        // callback is a raw Callback because the DELETE branch reports a Boolean while the others
        // report null.
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // Only a null request is rejected here. Whether the request belongs to the current user is
        // left to the server.
        if (null == request) {
            if (null != callback) {
                callback.onFail(TDSFriendError.invalidParam(null));
            }
            return;
        }
        // ACCEPT and DECLINE both finish through this single observer, since both calls emit an
        // LCFriendshipRequest.
        Observer observer = new Observer<LCFriendshipRequest>() {

            public void onSubscribe(@NonNull Disposable disposable) {
            }

            public void onNext(@NonNull LCFriendshipRequest result) {
                // 接收请求获取的数据
                if (null != callback) {
                    // The updated request returned by the server is dropped, and the caller only
                    // learns that the call succeeded.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // 进行异常、错误处理
                if (null != callback) {
                    callback.onFail(TDSFriendError.throwError(throwable));
                }
            }

            @Override
            public void onComplete() {
            }
        };

        // ACCEPT is the only action that passes attr on. DECLINE and DELETE ignore it.
        if (action == Constants.FriendRequestAction.ACCEPT) {
            TDSUser.currentUser().acceptFriendshipRequest(request, attr).subscribe(observer);
        } else if (action == Constants.FriendRequestAction.DECLINE) {
            TDSUser.currentUser().declineFriendshipRequest(request).subscribe(observer);
        } else if (action == Constants.FriendRequestAction.DELETE) {
            // DELETE emits a Boolean, so it needs its own observer and cannot reuse the shared
            // one.
            TDSUser.currentUser().deleteFriendshipRequest(request).subscribe(new Observer<Boolean>() {
                public void onSubscribe(@NonNull Disposable disposable) {

                }

                public void onNext(@NonNull Boolean deleted) {
                    // 接收请求获取的数据
                    if (null != callback) {
                        // The Boolean from the SDK is passed to the caller unchanged.
                        callback.onSuccess(deleted);
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    // 进行异常、错误处理
                    if (null != callback) {
                        callback.onFail(TDSFriendError.throwError(throwable));
                    }
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            if (null != callback) {
                // Any action other than the three handled above fails with invalidAction. The
                // failure names the action's value and this method.
                callback.onFail(TDSFriendError.invalidAction(action.value, "handleFriendRequest"));
            }
        }
    }

    protected void handInvitationLink(String url, Callback<Void> callback) {
        // The link is parsed locally. A link that cannot be parsed, or that has no identity, fails
        // with the url as the invalid parameter.
        TDSFriendLinkInfo tapShareLinkInfo = ShareUtil.parseShareLink(url);
        if (tapShareLinkInfo == null || tapShareLinkInfo.getIdentity() == null) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(url));
            }
        } else {
            // Registers the url for the identity before addFriend runs. This lets addFriend tag
            // the request as coming from a ShareLink and remove the entry once the request
            // succeeds.
            TDSFriendCommonCore.getInstance().addTrackShareUri(url, tapShareLinkInfo.getIdentity(),
                    Constants.TrackEvent.TYPE_SEND_FRIEND_REQUEST);
            String userId = tapShareLinkInfo.getIdentity();
            // Calls the two-argument overload, so a friend request sent from a link carries no
            // extra attributes.
            addFriend(userId, callback);
        }
    }

    /**
     * 查询用户是否与当前登录用户建立好友关系
     *
     * @param code 待查询用户的短码
     */
    protected void checkFriendshipByShortCode(String code, Callback<Boolean> callback) {
        // Unlike addFriendByShortCode, this checks login and an empty code before searching.
        // checkFriendship then repeats the login check with the resolved id.
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // The error carries a fixed message instead of the code, because the code is empty at this
        // point.
        if (TextUtils.isEmpty(code)) {
            if (null != callback) {
                callback.onFail(TDSFriendError.invalidParam(" checkFriendship invalid code"));
            }
            return;
        }
        Callback<TDSFriendInfo> tdsFriendInfoCallback = new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo friendInfo) {
                // The found user's object id becomes the id passed to checkFriendship.
                String userId = friendInfo.getUser().getObjectId();
                checkFriendship(userId, callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (null != callback) {
                    callback.onFail(error);
                }
            }
        };
        TDSFriendCommonCore.getInstance().searchUserByShortCode(code, tdsFriendInfoCallback);
    }

    /**
     * 查询用户是否与当前登录用户建立好友关系
     *
     * @param friendUserId 待查询 userId
     */
    protected void checkFriendship(String friendUserId, Callback<Boolean> callback) {

        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        if (TextUtils.isEmpty(friendUserId)) {
            if (null != callback) {
                callback.onFail(TDSFriendError.invalidParam(friendUserId));
            }
            return;
        }

        // Starts from the current user's friendship query, the same one the friend list reads.
        LCQuery<LCFriendship> query = TDSUser.getCurrentUser().friendshipQuery();
        try {
            // Narrows the query to rows whose followee points to the given id. createWithoutData
            // can throw LCException, which is caught below.
            query.whereEqualTo("followee", TDSUser.createWithoutData(TDSUser.class, friendUserId));
            query.countInBackground().subscribe(new Observer<Integer>() {
                public void onSubscribe(@NonNull Disposable disposable) {

                }

                public void onNext(@NonNull Integer count) {
                    if (null != callback) {
                        // A count of 0 gives false and any positive count gives true. For example,
                        // count 1 means the two users are friends.
                        callback.onSuccess(count > 0);
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    if (null != callback) {
                        callback.onFail(TDSFriendError.throwError(throwable));
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (LCException e) {
            if (null != callback) {
                callback.onFail(TDSFriendError.lcError(e));
            }
        }

    }

    /**
     * 屏蔽用户, 好友会显示在您屏蔽列表
     */
    protected void blockFriend(String userId, Callback<Void> callback) {
        // Same guards as deleteFriend. An empty id fails before any request is made.
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            if (null != callback) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }

        TDSUser me = TDSUser.getCurrentUser();
        // The block is done by user id on the current user. The JSON reply is not read.
        me.blockFriendInBackground(userId).subscribe(new Observer<JSONObject>() {
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            public void onNext(@NonNull JSONObject jsonObject) {
                if (null != callback) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                if (null != callback) {
                    callback.onFail(TDSFriendError.throwError(throwable));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected void unblockFriend(String userId, Callback<Void> callback) {
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            if (null != callback) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }

        TDSUser me = TDSUser.getCurrentUser();
        // Mirrors blockFriend, sending the unblock call for the same kind of id.
        me.unblockFriendInBackground(userId).subscribe(new Observer<JSONObject>() {
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            public void onNext(@NonNull JSONObject jsonObject) {
                if (null != callback) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                if (null != callback) {
                    callback.onFail(TDSFriendError.throwError(throwable));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 屏蔽列表
     */
    protected void queryBlockList(int skip, int limit, ListCallback<TDSFriendInfo> callback) {
        if (!TDSFriendCommonCore.getInstance().checkInitAndLoginState()) {
            if (null != callback) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // Unlike the other queries, this one comes from a static method on TDSUser instead of the
        // current user instance. setSkip returns the query, so limit can be chained, and neither
        // value is clamped.
        LCQuery<LCBlockRelation> query = TDSUser.friendshipBlockQuery(LCBlockRelation.class);
        query.setSkip(skip).setLimit(limit);
        query.findInBackground().subscribe(new Observer<List<LCBlockRelation>>() {
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            public void onNext(@NonNull List<LCBlockRelation> lcBlockRelations) {
                // 接收请求获取的数据
                if (lcBlockRelations == null || lcBlockRelations.size() == 0) {
                    if (callback != null) {
                        callback.onSuccess(new ArrayList<>());
                    }
                    return;
                }

                // These two lists follow the same rule as the friend list. Null relations and
                // users that cannot be cast are skipped in both, so index i in blockedFriends
                // matches id i.
                final List<TDSUser> blockedFriends = new ArrayList<>();
                final List<String> idHolder = new ArrayList<>();

                for (LCBlockRelation relation : lcBlockRelations) {
                    if (null == relation) {
                        continue;
                    }
                    LCUser lcFriend = relation.getUser();
                    TDSUser tdsFriend = LCUser.cast(lcFriend, TDSUser.class);
                    if (null == tdsFriend) {
                        continue;
                    }
                    blockedFriends.add(tdsFriend);
                    idHolder.add(tdsFriend.getObjectId());
                }

                // 批量获取所有被屏蔽用户的状态信息
                RichStateService.getInstance().queryFriendsRichPresence(
                        idHolder, new ListCallback<TDSFriendRichState>() {
                            @Override
                            public void onSuccess(List<TDSFriendRichState> friendRichStates) {
                                // The loop runs to the rich-state list's size and reads
                                // blockedFriends at the same index. An empty id list makes the
                                // result depend on what RichStateService returns for no ids.
                                int size = friendRichStates.size();
                                List<TDSFriendInfo> result = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    result.add(new TDSFriendInfo(blockedFriends.get(i), friendRichStates.get(i)));
                                }
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }

                            @Override
                            public void onFail(TDSFriendError tdsFriendError) {
                                if (callback != null) {
                                    callback.onFail(tdsFriendError);
                                }
                            }
                        }
                );
            }

            // Errors from the block query are wrapped the same way as every other query failure.
            public void onError(@NonNull Throwable e) {
                // 进行异常、错误处理
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            public void onComplete() {
            }
        });
    }

    protected void queryThirdPartyFriendList(ThirdPartyFriendRequestConfig config, String nextToken, Callback<ThirdPartyFriendResult> callback) {
        // Delegates only when checkLoginStateAndParam returns true. Reporting a failed check to
        // the callback is left to that method.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(config, callback)) {
            ThirdPartyFriendService.getInstance().queryThirdPartyFriendList(config, nextToken, callback);
        }
    }

    /**
     * Enum singleton. The JVM creates INSTANCE once, when Singleton is first used, so every
     * getInstance call returns the same TDSFriendsCore.
     */
    private enum Singleton {
        INSTANCE;

        private final TDSFriendsCore instance;

        Singleton() {
            // The constructor runs once during enum initialization, and the field is final, so it
            // is never replaced afterwards.
            instance = new TDSFriendsCore();
        }
    }
}
