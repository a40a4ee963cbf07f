/*
 * Gives the friends module a static entry point for friend requests, the friend list, the block
 * list and invitation links. Every method only forwards its arguments to the TDSFriendsCore
 * singleton, except the invitation-link methods, which go through TDSFriendCommon. Checks,
 * requests and callbacks all happen in those classes, so these methods return before any result
 * arrives.
 */
package com.tapsdk.friends;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendshipRequest;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;

import java.util.Map;

/**
 * 基于 TDSFriendCommon 通用的逻辑，设计好友关系模型的逻辑：好友申请、好友列表和黑名单。
 */
public class TDSFriends extends TDSFriendCommon {

    /**
     * 接受好友申请，附加属性。
     */
    public static void acceptFriendRequest(LCFriendshipRequest request, Map<String, Object> attributes,
                                           Callback<Void> callback) {
        // Accept, decline and delete share one handler and differ only by the action constant;
        // only accept passes attributes.
        TDSFriendsCore.getInstance().handleFriendRequest(Constants.FriendRequestAction.ACCEPT, request, attributes, callback);
    }

    /**
     * 拒绝好友申请。
     */
    public static void declineFriendRequest(LCFriendshipRequest request, Callback<Void> callback) {
        TDSFriendsCore.getInstance().handleFriendRequest(Constants.FriendRequestAction.DECLINE, request, null, callback);
    }

    /**
     * 删除好友申请，回调是否删除。
     */
    public static void deleteFriendRequest(LCFriendshipRequest request, Callback<Boolean> callback) {
        // The only request action whose callback carries a Boolean rather than Void.
        TDSFriendsCore.getInstance().handleFriendRequest(Constants.FriendRequestAction.DELETE, request, null, callback);
    }

    /**
     * 发起好友申请。
     */
    public static void addFriend(String userId, Callback<Void> callback) {
        // Forwards to the TDSFriendsCore.addFriend overload that takes no attributes.
        TDSFriendsCore.getInstance().addFriend(userId, callback);
    }

    /**
     * 发起好友申请，附加属性。
     */
    public static void addFriend(String userId, Map<String, Object> attributes, Callback<Void> callback) {
        // The attributes are passed on as given, including null.
        TDSFriendsCore.getInstance().addFriend(userId, attributes, callback);
    }

    /**
     * 向 shortCode 对应的用户发起好友申请。
     */
    public static void addFriendByShortCode(String shortCode, Map<String, Object> attributes, Callback<Void> callback) {
        // The target is named by a short code instead of a user id.
        TDSFriendsCore.getInstance().addFriendByShortCode(shortCode, attributes, callback);
    }

    /**
     * 删除好友。
     */
    public static void deleteFriend(String userId, Callback<Void> callback) {
        TDSFriendsCore.getInstance().deleteFriend(userId, callback);
    }

    /**
     * 屏蔽用户。
     */
    public static void blockFriend(String userId, Callback<Void> callback) {
        // Blocking and unblocking take a user id and report only success or failure.
        TDSFriendsCore.getInstance().blockFriend(userId, callback);
    }

    /**
     * 解除屏蔽用户。
     */
    public static void unblockFriend(String userId, Callback<Void> callback) {
        TDSFriendsCore.getInstance().unblockFriend(userId, callback);
    }

    /**
     * 查询是否为好友。
     */
    public static void checkFriendship(String userId, Callback<Boolean> callback) {
        TDSFriendsCore.getInstance().checkFriendship(userId, callback);
    }

    /**
     * 查询 shortCode 对应的用户是否为好友。
     */
    public static void checkFriendshipByShortCode(String shortCode, Callback<Boolean> callback) {
        TDSFriendsCore.getInstance().checkFriendshipByShortCode(shortCode, callback);
    }

    /**
     * 好友列表。
     */
    public static void queryFriendList(int skip, int limit, ListCallback<TDSFriendInfo> callback) {
        // Paged by the int values skip and limit, unlike the nextToken string used by
        // queryThirdPartyFriendList.
        TDSFriendsCore.getInstance().queryFriendList(skip, limit, callback);
    }

    /**
     * 屏蔽列表。
     */
    public static void queryBlockList(int skip, int limit, ListCallback<TDSFriendInfo> callback) {
        TDSFriendsCore.getInstance().queryBlockList(skip, limit, callback);
    }

    /**
     * 按状态查询收到的好友申请。
     */
    public static void queryFriendRequestList(int status, int skip, int limit,
                                              ListCallback<LCFriendshipRequest> callback) {
        // status is passed on unchanged, together with skip and limit.
        TDSFriendsCore.getInstance().queryFriendRequestList(status, skip, limit, callback);
    }

    /**
     * 按状态查询收到的好友申请，附带申请人的状态信息。
     */
    public static void queryFriendRequestWithFriendStateList(int status, int skip, int limit,
                                                             ListCallback<TDSFriendshipRequest> callback) {
        // The same query as queryFriendRequestList, but each item is a TDSFriendshipRequest, which
        // pairs the request with the other user's info.
        TDSFriendsCore.getInstance().queryFriendRequestWithFriendStateList(status, skip, limit, callback);
    }

    /**
     * 查询第三方好友列表。
     */
    public static void queryThirdPartyFriendList(ThirdPartyFriendRequestConfig config, String nextToken,
                                                 Callback<ThirdPartyFriendResult> callback) {
        // Paged by the nextToken string rather than by skip and limit.
        TDSFriendsCore.getInstance().queryThirdPartyFriendList(config, nextToken, callback);
    }

    /**
     * 生成好友邀请链接。
     */
    public static void generateFriendInvitationLink(Callback<String> callback) {
        // Delegates to the inherited TDSFriendCommon method rather than to TDSFriendsCore.
        TDSFriendCommon.generateFriendInvitationLink(callback);
    }

    /**
     * 生成好友邀请链接，title 为角色名，附加参数。
     */
    public static void generateFriendInvitationLink(String title, Map<String, Object> params, Callback<String> callback) {
        TDSFriendCommon.generateFriendInvitationLink(title, params, callback);
    }

    /**
     * 处理好友邀请链接：向分享者发起好友申请。
     */
    public static void handFriendInvitationLink(String url, Callback<Void> callback) {
        // Forwards the whole url. Reading the sharer from it and sending the request happen in
        // TDSFriendsCore.handInvitationLink.
        TDSFriendsCore.getInstance().handInvitationLink(url, callback);
    }
}
