/*
 * Static follow-model API for the friends module. Each method passes its arguments to the
 * TDSFollowsCore singleton, except three. The two link generators call TDSFriendCommon directly.
 * parseFriendInvitationLink parses through TDSFriendCommon and then records a share-tracking
 * event. Most actions come in TDSUser, id and shortCode variants. The TapUser-named ones report
 * through Callback<Void>, while the plain follow, unfollow, block and unblock ones report through
 * Callback<HandleResult>. The list queries take a request config plus a cacheKey. They answer with
 * FriendResult or, for third-party data, ThirdPartyFriendResult.
 */
package com.tapsdk.friends;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.HandleResult;
import com.tapsdk.friends.entities.TDSFriendLinkInfo;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;

import java.util.Map;

/**
 * 基于 TDSFriendCommon 通用的逻辑，设计关注关系模型的逻辑。
 */
public class TDSFollows extends TDSFriendCommon {

    /**
     * 关注一方用户。
     */
    public static void followTapUser(TDSUser user, Callback<Void> callback) {
        // Success carries no data here, unlike follow, which reports a HandleResult.
        TDSFollowsCore.getInstance().followTapUser(user, callback);
    }

    /**
     * 关注一方用户，用户的参考值为 id。
     */
    public static void followTapUserById(String tapUserId, Callback<Void> callback) {
        // Calls the same core method name as followTapUser above; the String overload is chosen
        // for an id.
        TDSFollowsCore.getInstance().followTapUser(tapUserId, callback);
    }

    /**
     * 关注一方用户，用户的参考值为 shortCode。
     */
    public static void followTapUserByShortCode(String shortCode, Callback<Void> callback) {
        // The shortCode lookup goes through its own core method rather than an overload.
        TDSFollowsCore.getInstance().followTapUserByShortCode(shortCode, callback);
    }

    /**
     * 取消关注一方用户。
     */
    public static void unfollowTapUser(TDSUser user, Callback<Void> callback) {
        TDSFollowsCore.getInstance().unfollowTapUser(user, callback);
    }

    /**
     * 取消关注一方用户，用户的参考值为 id。
     */
    public static void unfollowTapUserById(String tapUserId, Callback<Void> callback) {
        // Id overload of the core unfollowTapUser that also takes a TDSUser.
        TDSFollowsCore.getInstance().unfollowTapUser(tapUserId, callback);
    }

    /**
     * 取消关注一方用户，用户的参考值为 shortCode。
     */
    public static void unfollowTapUserByShortCode(String shortCode, Callback<Void> callback) {
        TDSFollowsCore.getInstance().unfollowTapUserByShortCode(shortCode, callback);
    }

    /**
     * 关注指定用户。
     */
    public static void follow(String tapUserId, Callback<HandleResult> callback) {
        // Passes null extras, so this behaves as the three-argument form with no extras.
        follow(tapUserId, null, callback);
    }

    /**
     * 添加关注，附加扩展参数。
     */
    public static void follow(String tapUserId, Map<String, Object> extras, Callback<HandleResult> callback) {
        // extras may be null, as the two-argument form shows; the map goes to the core as given.
        TDSFollowsCore.getInstance().followUser(tapUserId, extras, callback);
    }

    /**
     * 添加关注，shortCode 对应的用户为被关注用户。
     */
    public static void followByShortCode(String shortCode, Callback<HandleResult> callback) {
        // Also passes null extras to the core.
        TDSFollowsCore.getInstance().followUserByShortCode(shortCode, null, callback);
    }

    /**
     * 添加关注，添加扩展参数，shortCode 对应的用户为被关注用户。
     */
    public static void followByShortCode(String shortCode, Map<String, Object> extras, Callback<HandleResult> callback) {
        TDSFollowsCore.getInstance().followUserByShortCode(shortCode, extras, callback);
    }

    /**
     * 取消关注指定用户。
     */
    public static void unfollow(String tapUserId, Callback<HandleResult> callback) {
        // Unlike follow, unfollow has no extras overload.
        TDSFollowsCore.getInstance().unfollowUser(tapUserId, callback);
    }


    /**
     * 取消关注，shortCode 对应的用户为被关注用户。
     */
    public static void unfollowByShortCode(String shortCode, Callback<HandleResult> callback) {
        TDSFollowsCore.getInstance().unfollowUserByShortCode(shortCode, callback);
    }

    /**
     * 屏蔽指定的用户。
     */
    public static void block(String tapUserId, Callback<HandleResult> callback) {
        // Reports a HandleResult, whereas blockTapUser reports through Callback<Void>.
        TDSFollowsCore.getInstance().blockUser(tapUserId, callback);
    }

    /**
     * 屏蔽指定的用户。用户的参考值为 shortCode。
     */
    public static void blockByShortCode(String shortCode, Callback<HandleResult> callback) {
        TDSFollowsCore.getInstance().blockUserByShortCode(shortCode, callback);
    }

    /**
     * 屏蔽一方用户。
     */
    public static void blockTapUser(TDSUser tapUser, Callback<Void> callback) {
        TDSFollowsCore.getInstance().blockTapUser(tapUser, callback);
    }

    /**
     * 屏蔽一方用户，用户的参考值为 id。
     */
    public static void blockTapUserById(String tapUserId, Callback<Void> callback) {
        // Id overload of the core blockTapUser that also takes a TDSUser.
        TDSFollowsCore.getInstance().blockTapUser(tapUserId, callback);
    }

    /**
     * 屏蔽一方用户(屏蔽 shortCode 对应的用户)。
     */
    public static void blockTapUserByShortCode(String shortCode, Callback<Void> callback) {
        TDSFollowsCore.getInstance().blockTapUserByShortCode(shortCode, callback);
    }

    /**
     * 解除屏蔽一方用户。
     */
    public static void unblockTapUser(TDSUser tapUser, Callback<Void> callback) {
        // Counterpart of blockTapUser with the same Void callback; the id and shortCode forms
        // below follow the same pattern.
        TDSFollowsCore.getInstance().unblockTapUser(tapUser, callback);
    }

    /**
     * 解除屏蔽一方用户，用户的参考值为 id。
     */
    public static void unblockTapUserById(String tapUserId, Callback<Void> callback) {
        TDSFollowsCore.getInstance().unblockTapUser(tapUserId, callback);
    }

    /**
     * 解除屏蔽一方用户，用户的参考值为 shortCode。
     */
    public static void unblockTapUserByShortCode(String shortCode, Callback<Void> callback) {
        TDSFollowsCore.getInstance().unblockTapUserByShortCode(shortCode, callback);
    }

    /**
     * 解除屏蔽用户。
     */
    public static void unblock(String tapUserId, Callback<HandleResult> callback) {
        // HandleResult counterpart of unblockTapUserById.
        TDSFollowsCore.getInstance().unblockUser(tapUserId, callback);
    }

    /**
     * 解除屏蔽用户，解除屏蔽 shortCode 对应的用户。
     */
    public static void unblockByShortCode(String shortCode, Callback<HandleResult> callback) {
        TDSFollowsCore.getInstance().unblockUserByShortCode(shortCode, callback);
    }

    /**
     * 生成关注链接。
     */
    public static void generateFriendInvitationLink(Callback<String> callback) {
        // Calls TDSFriendCommon directly instead of TDSFollowsCore; the explicit class name
        // selects the inherited static method.
        TDSFriendCommon.generateFriendInvitationLink(callback);
    }

    /**
     * 生成关注链接，附加 extras 参数。
     */
    public static void generateFriendInvitationLink(String title, Map<String, Object> tracks, Callback<String> callback) {
        // title and tracks are forwarded unchanged.
        TDSFriendCommon.generateFriendInvitationLink(title, tracks, callback);
    }

    /**
     * 处理关注邀请链接。
     */
    public static void handleFriendInvitationLink(String uriStr, Callback<HandleResult> callback) {
        // Unlike generation, handling goes through TDSFollowsCore's handInvitationLink.
        TDSFollowsCore.getInstance().handInvitationLink(uriStr, callback);
    }

    /**
     * 解析关注链接，并且附加解析埋点信息。
     */
    public static TDSFriendLinkInfo parseFriendInvitationLink(String uriStr) {
        // When parsing returns null, no tracking is recorded and null is returned.
        TDSFriendLinkInfo linkInfo = TDSFriendCommon.parseFriendInvitationLink(uriStr);
        if (linkInfo != null) {
            // Tracking records the raw link, the parsed identity and the follow event type.
            TDSFriendCommon.addTrackShareUri(uriStr, linkInfo.getIdentity(), Constants.TrackEvent.TYPE_FOLLOW);
        }
        return linkInfo;
    }

    /**
     * 查询被屏蔽的一方用户数据。
     */
    public static void queryBlockList(FriendRequestConfig config, String cacheKey, Callback<FriendResult> callback) {
        // cacheKey is passed through untouched; how it is used is up to the core.
        TDSFollowsCore.getInstance().queryBlockList(config, cacheKey, callback);
    }

    /**
     * 查询关注用户的一方用户数据。
     */
    public static void queryFolloweeList(FriendRequestConfig config, String cacheKey, Callback<FriendResult> callback) {
        TDSFollowsCore.getInstance().queryFolloweeList(config, cacheKey, callback);
    }

    /**
     * 查询关注当前用户的一方用户数据。
     */
    public static void queryFollowerList(FriendRequestConfig config, String cacheKey, Callback<FriendResult> callback) {
        TDSFollowsCore.getInstance().queryFollowerList(config, cacheKey, callback);
    }

    /**
     * 查询互相关注的一方用户数据。
     */
    public static void queryMutualList(FriendRequestConfig config, String cacheKey, Callback<FriendResult> callback) {
        // The public name queryMutualList maps to the core's queryMutualFriendList.
        TDSFollowsCore.getInstance().queryMutualFriendList(config, cacheKey, callback);
    }

    /**
     * 只查询被屏蔽的第三方用户数据。
     */
    public static void queryThirdPartyBlockList(ThirdPartyFriendRequestConfig config, String cacheKey, Callback<ThirdPartyFriendResult> callback) {
        // Third-party queries take a ThirdPartyFriendRequestConfig and return a
        // ThirdPartyFriendResult. The block, followee, follower and mutual variants mirror the
        // queries above.
        TDSFollowsCore.getInstance().queryThirdPartyBlockList(config, cacheKey, callback);
    }

    /**
     * 只查询关注用户的第三方用户数据。
     */
    public static void queryThirdPartyFolloweeList(ThirdPartyFriendRequestConfig config, String cacheKey, Callback<ThirdPartyFriendResult> callback) {
        TDSFollowsCore.getInstance().queryThirdPartyFolloweeList(config, cacheKey, callback);
    }

    /**
     * 只查询关注当前用户的第三方用户数据。
     */
    public static void queryThirdPartyFollowerList(ThirdPartyFriendRequestConfig config, String cacheKey, Callback<ThirdPartyFriendResult> callback) {
        TDSFollowsCore.getInstance().queryThirdPartyFollowerList(config, cacheKey, callback);
    }

    /**
     * 只查询互相关注的第三方用户数据。
     */
    public static void queryThirdPartyMutualList(ThirdPartyFriendRequestConfig config, String cacheKey, Callback<ThirdPartyFriendResult> callback) {
        // Keeps the same name as its core method, unlike the first-party queryMutualList.
        TDSFollowsCore.getInstance().queryThirdPartyMutualList(config, cacheKey, callback);
    }

}
