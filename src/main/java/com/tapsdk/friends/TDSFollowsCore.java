/*
 * Routes follow, unfollow, block and unblock actions and paged list queries for the signed-in user
 * to one of two services: ThirdPartyFriendService for the Tap variants and GameFriendService for
 * the in-game variants. Each direct method first passes its argument and callback to a
 * TDSFriendCommonCore check, and calls the service only when that check returns true. When the
 * check returns false, this class sends nothing to the callback itself. Short-code variants
 * resolve the code with searchUserByShortCode, then re-enter the matching id-based method with the
 * found objectId. followUser also records a tracking event on both outcomes and consumes any share
 * URI stored for the target, which handInvitationLink registers just before following.
 */
package com.tapsdk.friends;

import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.HandleResult;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendLinkInfo;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.service.GameFriendService;
import com.tapsdk.friends.service.ThirdPartyFriendService;
import com.tapsdk.friends.utils.ShareUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装 关注、粉丝、互关、黑名单 相关接口。
 */
public class TDSFollowsCore {

    /**
     * 拉黑指定用户
     *
     * @param user     {@link TDSUser}
     * @param callback {@link Callback}
     */
    protected void blockTapUser(TDSUser user, Callback<Void> callback) {
        // The TDSUser overload is checked with checkLoginStateAndParam, while the String overload
        // below uses checkLoginStateAndUser. user.getObjectId() is read only after this check
        // returns true.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(user, callback)) {
            // Only the objectId reaches the service, so both overloads end in the same
            // ThirdPartyFriendService call and report through the same Void callback.
            ThirdPartyFriendService.getInstance().blockTapUser(user.getObjectId(), callback);
        }
    }

    /**
     * 根据用户 id 拉黑指定用户
     *
     * @param userId   TDSUser id
     * @param callback {@link Callback}
     */
    protected void blockTapUser(String userId, Callback<Void> callback) {
        // The String overload goes through checkLoginStateAndUser rather than
        // checkLoginStateAndParam, unlike the in-game blockUser further down.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndUser(userId, callback)) {
            ThirdPartyFriendService.getInstance().blockTapUser(userId, callback);
        }
    }

    /**
     * 通过短码查询用户，进而拉黑该用户
     *
     * @param shortCode 用户短码.
     * @param callback  {@link Callback}
     */
    protected void blockTapUserByShortCode(String shortCode, Callback<Void> callback) {
        // The login and id checks do not run before the lookup. They run inside the id-based
        // overload once the search succeeds, so a short code is resolved even before the login
        // state is checked.
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                // Calls the String overload rather than the TDSUser one, so checkLoginStateAndUser
                // applies to the resolved id.
                blockTapUser(tdsFriendInfo.getUser().getObjectId(), callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                // The callback is optional throughout the class. Each failure this class reports
                // itself is guarded by a null check, so a null callback just drops the outcome.
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 指定用户拉黑操作
     *
     * @param userId 用户 objectId.
     * @param callback     {@link Callback}
     */
    protected void blockUser(String userId, Callback<HandleResult> callback) {
        // The in-game block reports a HandleResult from GameFriendService, and its raw id is
        // validated with checkLoginStateAndParam.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(userId, callback)) {
            GameFriendService.getInstance().blockUser(userId, callback);
        }
    }

    /**
     * 屏蔽指定用户
     * <p>
     * 指定短码屏蔽该用户
     *
     * @param shortCode   该用户的短码
     * @param callback 回调
     */
    protected void blockUserByShortCode(String shortCode, Callback<HandleResult> callback) {
        // Has the same resolve-then-delegate shape as blockTapUserByShortCode, but it lands on the
        // in-game blockUser and its HandleResult callback.
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                blockUser(tdsFriendInfo.getUser().getObjectId(), callback);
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
     * 关注指定用户
     *
     * @param user     用户 {@link TDSUser}.
     * @param callback {@link Callback}
     */
    protected void followTapUser(TDSUser user, Callback<Void> callback) {
        // The Tap follow uses the same check-then-forward pattern as blockTapUser. No tracking
        // event is sent here, unlike the in-game followUser.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(user, callback)) {
            ThirdPartyFriendService.getInstance().followTapUser(user.getObjectId(), callback);
        }
    }

    /**
     * 关注指定用户
     *
     * @param userId   用户id
     * @param callback {@link Callback}
     */
    protected void followTapUser(String userId, Callback<Void> callback) {
        // The id overload uses checkLoginStateAndUser, matching the other Tap id overloads.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndUser(userId, callback)) {
            ThirdPartyFriendService.getInstance().followTapUser(userId, callback);
        }
    }

    /**
     * 通过短码查询用户，进而关注该用户
     *
     * @param shortCode 用户短码.
     * @param callback  {@link Callback}
     */
    protected void followTapUserByShortCode(String shortCode, Callback<Void> callback) {
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                // The resolved objectId goes through the String overload, so a short-code follow
                // is checked exactly like a direct id follow.
                followTapUser(tdsFriendInfo.getUser().getObjectId(), callback);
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
     * 关注指定游戏内用户
     *
     * @param userId 关注的用户 id
     * @param callback     {@link Callback}
     */
    protected void followUser(String userId, Map<String, Object> extraInfo, Callback<HandleResult> callback) {
        // Nothing below runs when the check fails, so a rejected follow sends no tracking event
        // and leaves any stored share URI in place.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(userId, callback)) {
            // Looks up a share URI stored for this target id. handInvitationLink stores one via
            // addTrackShareUri right before calling this method.
            String trackShareUri = TDSFriendCommonCore.getInstance().getTrackShareUri(userId);
            // For example, a follow that comes from handInvitationLink finds the stored URI and is
            // tagged "ShareLink". A plain or short-code follow with nothing stored for that id is
            // tagged "Game". Both values are captured before the request, so the two callbacks
            // report the state at call time.
            String source = TextUtils.isEmpty(trackShareUri) ? "Game" : "ShareLink";
            // The follower is the user who makes the request, read now: a logout before the
            // response leaves no current user.
            String currentUserId = TDSUser.currentUser().getObjectId();
            // Wraps the caller's callback so the result reaches the caller first and the tracking
            // work runs afterwards on the same callback thread.
            GameFriendService.getInstance().followUser(userId, extraInfo, new Callback<HandleResult>() {
                @Override
                public void onSuccess(HandleResult result) {
                    // The caller is notified before the tracking step. An exception thrown from
                    // the caller's onSuccess would therefore skip both the URI removal and the
                    // event below.
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    Map<String, String> trackValue = new HashMap<>();
                    trackValue.put("source", source);
                    // The success marker is a string: "0" on success and "-1" on failure.
                    trackValue.put("success", "0");
                    trackValue.put("objUserId", userId);
                    // Uses the id captured before the request, not a fresh read of the current
                    // user.
                    trackValue.put("sourceUserId", currentUserId);
                    // Only a successful follow consumes the stored share URI. After a failure it
                    // stays stored, so a retry for the same user is still tagged "ShareLink".
                    TDSFriendCommonCore.getInstance().removeTrackShareUri(trackShareUri);
                    // Both outcomes send the event under the same NAME_FOLLOW name, and the
                    // "success" field tells them apart.
                    TDSFriendCommonCore.getInstance().sendTrackEvent(Constants.TrackEvent.NAME_FOLLOW.value, trackValue);
                }

                @Override
                public void onFail(TDSFriendError error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                    Map<String, String> trackValue = new HashMap<>();
                    trackValue.put("source", source);
                    trackValue.put("success", "-1");
                    trackValue.put("objUserId", userId);
                    trackValue.put("sourceUserId", currentUserId);
                    // Only the failure event carries an "error" entry, taken from the error's
                    // detailMessage.
                    trackValue.put("error", error.detailMessage);
                    TDSFriendCommonCore.getInstance().sendTrackEvent(Constants.TrackEvent.NAME_FOLLOW.value, trackValue);
                }
            });
        }
    }

    /**
     * 通过短码关注指定游戏内用户
     *
     * @param shortCode 关注的用户短码
     * @param callback     {@link Callback}
     */
    protected void followUserByShortCode(String shortCode, Map<String, Object> extraInfo, Callback<HandleResult> callback) {
        // The short code is resolved first, then followUser runs with the found objectId and the
        // same extraInfo.
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                // extraInfo is forwarded unchanged. followUser then reads the share URI for the
                // resolved id, so a short-code follow of a user shared by link is still tagged
                // "ShareLink".
                followUser(tdsFriendInfo.getUser().getObjectId(), extraInfo, callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                // A failed lookup never reaches followUser, so no tracking event is sent for it.
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 处理邀请好友链接，解析成功后关注链接中的用户
     *
     * @param invitationLink 邀请好友链接
     * @param callback {@link Callback}
     */
    protected void handInvitationLink(String invitationLink, Callback<HandleResult> callback) {
        // parseShareLink turns the raw link into link info. A null result or a missing identity
        // leads to the invalidParam branch below.
        TDSFriendLinkInfo friendShareLinkInfo = ShareUtil.parseShareLink(invitationLink);
        if (friendShareLinkInfo != null && friendShareLinkInfo.getIdentity() != null) {
            // This registration must precede followUser, because followUser reads the stored URI
            // synchronously at its start to choose the "source" tag.
            TDSFriendCommonCore.getInstance().addTrackShareUri(invitationLink, friendShareLinkInfo.getIdentity(), Constants.TrackEvent.TYPE_FOLLOW);
            // Link follows send no extra info. The identity parsed from the link is used directly
            // as the target objectId.
            followUser(friendShareLinkInfo.getIdentity(), null, callback);
        } else {
            if (callback != null) {
                // The error is built from the raw link text, so the caller can see which input was
                // rejected.
                callback.onFail(TDSFriendError.invalidParam(invitationLink));
            }
        }
    }

    /**
     * 拉取游戏内用户的黑名单列表
     *
     * @param config 请求配置.
     * @param pageToken    页标.
     * @param callback     {@link Callback}
     */
    protected void queryBlockList(FriendRequestConfig config, String pageToken, Callback<FriendResult> callback) {
        // Only config goes through the check. pageToken is passed to the service as given, so
        // paging state is owned by the caller and the service.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(config, callback)) {
            GameFriendService.getInstance().queryBlockList(config, pageToken, callback);
        }
    }

    /**
     * 拉取游戏内用户的关注列表
     *
     * @param config 请求拉取关注列表的请求配置.
     * @param pageToken 分页页标识.
     * @param callback 回调监听，用于返回结果.
     */
    protected void queryFolloweeList(FriendRequestConfig config, String pageToken, Callback<FriendResult> callback) {
        // The followee query has the same shape as the block-list query; only the service method
        // differs.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(config, callback)) {
            GameFriendService.getInstance().queryFolloweeList(config, pageToken, callback);
        }
    }

    /**
     * 拉取游戏内用户的粉丝列表
     *
     * @param config 请求拉取粉丝列表的请求配置.
     * @param pageToken 分页页标识.
     * @param callback 回调监听，用于返回结果.
     */
    public void queryFollowerList(FriendRequestConfig config, String pageToken, Callback<FriendResult> callback) {
        // Unlike the other query methods this one is public. Apart from that it follows the same
        // check-then-forward path.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(config, callback)) {
            GameFriendService.getInstance().queryFollowerList(config, pageToken, callback);
        }
    }

    /**
     * 拉取游戏内用户的互相关注列表
     *
     * @param config 请求拉取互关列表的请求配置.
     * @param pageToken 分页页标识.
     * @param callback 回调监听，用于返回结果.
     */
    protected void queryMutualFriendList(FriendRequestConfig config, String pageToken, Callback<FriendResult> callback) {
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(config, callback)) {
            // The mutual list of in-game users is served by queryMutualFriendList with the same
            // config and pageToken contract.
            GameFriendService.getInstance().queryMutualFriendList(config, pageToken, callback);
        }
    }

    /**
     * 分页拉取黑名单列表
     *
     * @param thirdPartyCondition 请求拉取黑名单的查询包装对象
     * @param pageToken        分页页标识
     * @param callback         {@link Callback}
     */
    protected void queryThirdPartyBlockList(ThirdPartyFriendRequestConfig thirdPartyCondition, String pageToken, Callback<ThirdPartyFriendResult> callback) {
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(thirdPartyCondition, callback)) {
            // The Tap list queries take a ThirdPartyFriendRequestConfig and report a
            // ThirdPartyFriendResult instead of a FriendResult.
            ThirdPartyFriendService.getInstance().queryThirdPartyBlockList(thirdPartyCondition, pageToken, callback);
        }
    }

    /**
     * 分页拉取关注列表
     *
     * @param thirdPartyCondition 请求拉取关注列表的查询包装对象
     * @param pageToken          分页页标识
     * @param callback           {@link Callback}
     */
    protected void queryThirdPartyFolloweeList(ThirdPartyFriendRequestConfig thirdPartyCondition, String pageToken, Callback<ThirdPartyFriendResult> callback) {
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(thirdPartyCondition, callback)) {
            ThirdPartyFriendService.getInstance().queryThirdPartyFolloweeList(thirdPartyCondition, pageToken, callback);
        }
    }

    /**
     * 分页拉取粉丝列表
     *
     * @param thirdPartyCondition 请求拉取粉丝列表的查询包装对象
     * @param pageToken          分页页标识
     * @param callback           {@link Callback}
     */
    protected void queryThirdPartyFollowerList(ThirdPartyFriendRequestConfig thirdPartyCondition, String pageToken, Callback<ThirdPartyFriendResult> callback) {
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(thirdPartyCondition, callback)) {
            ThirdPartyFriendService.getInstance().queryThirdPartyFollowerList(thirdPartyCondition, pageToken, callback);
        }
    }

    /**
     * 分页拉取互关列表
     *
     * @param thirdPartyCondition 请求拉取互关列表的查询包装对象
     * @param pageToken          分页页标识
     * @param callback           {@link Callback}
     */
    protected void queryThirdPartyMutualList(ThirdPartyFriendRequestConfig thirdPartyCondition, String pageToken, Callback<ThirdPartyFriendResult> callback) {
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(thirdPartyCondition, callback)) {
            // The mutual list maps to the service's queryThirdPartyFriendList, not to a method
            // named for mutual follows.
            ThirdPartyFriendService.getInstance().queryThirdPartyFriendList(thirdPartyCondition, pageToken, callback);
        }
    }

    /**
     * Mirrors blockTapUser(TDSUser): the check uses checkLoginStateAndParam and only the objectId
     * reaches the service.
     */
    protected void unblockTapUser(TDSUser user, Callback<Void> callback) {
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(user, callback)) {
            ThirdPartyFriendService.getInstance().unblockTapUser(user.getObjectId(), callback);
        }
    }

    /**
     * Mirrors blockTapUser(String) and uses checkLoginStateAndUser.
     */
    protected void unblockTapUser(String userId, Callback<Void> callback) {
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndUser(userId, callback)) {
            ThirdPartyFriendService.getInstance().unblockTapUser(userId, callback);
        }
    }

    /**
     * 指定短码取消屏蔽该用户
     *
     * @param shortCode   该用户的短码
     * @param callback 回调
     */
    protected void unblockTapUserByShortCode(String shortCode, Callback<Void> callback) {
        // Has the same lookup-then-delegate flow, ending in the String overload of unblockTapUser.
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                unblockTapUser(tdsFriendInfo.getUser().getObjectId(), callback);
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
     * 取消屏蔽指定用户
     *
     * @param userId 用户 id.
     * @param callback     {@link Callback}
     */
    protected void unblockUser(String userId, Callback<HandleResult> callback) {
        // The in-game unblock returns a HandleResult from GameFriendService after
        // checkLoginStateAndParam on the raw id.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(userId, callback)) {
            GameFriendService.getInstance().unblockUser(userId, callback);
        }
    }

    /**
     * 取消屏蔽指定用户
     *
     * @param shortCode   该用户的短码
     * @param callback 回调
     */
    protected void unblockUserByShortCode(String shortCode, Callback<HandleResult> callback) {
        // Resolves the short code, then runs unblockUser, so its check runs only after the lookup
        // succeeds.
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                unblockUser(tdsFriendInfo.getUser().getObjectId(), callback);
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
     * 取消关注指定用户
     *
     * @param user {@link TDSUser} 用户
     * @param callback     {@link Callback}
     */
    protected void unfollowTapUser(TDSUser user, Callback<Void> callback) {
        // The Tap unfollow by TDSUser reads getObjectId only after the check passes.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(user, callback)) {
            ThirdPartyFriendService.getInstance().unfollowTapUser(user.getObjectId(), callback);
        }
    }

    /**
     * 取消关注指定用户
     * @param userId 被关注用户
     * @param callback {@link Callback}
     */
    protected void unfollowTapUser(String userId, Callback<Void> callback) {
        // The id overload uses checkLoginStateAndUser, like the other Tap id overloads.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndUser(userId, callback)) {
            ThirdPartyFriendService.getInstance().unfollowTapUser(userId, callback);
        }
    }

    /**
     * 取消关注指定用户
     *
     * @param shortCode   该用户的短码
     * @param callback 回调
     */
    protected void unfollowTapUserByShortCode(String shortCode, Callback<Void> callback) {
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                // Passes the resolved objectId into the String overload above.
                unfollowTapUser(tdsFriendInfo.getUser().getObjectId(), callback);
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
     * 取消关注指定游戏内用户
     *
     * @param userId 用户 objectId.
     * @param callback     {@link Callback}
     */
    protected void unfollowUser(String userId, Callback<HandleResult> callback) {
        // The in-game unfollow sends no tracking event and leaves stored share URIs untouched,
        // unlike followUser.
        if (TDSFriendCommonCore.getInstance().checkLoginStateAndParam(userId, callback)) {
            GameFriendService.getInstance().unfollowUser(userId, callback);
        }
    }

    /**
     * 根据短码取消关注指定游戏内用户
     *
     * @param shortCode   该用户的短码
     * @param callback 回调
     */
    protected void unfollowUserByShortCode(String shortCode, Callback<HandleResult> callback) {
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                // The resolved objectId flows into unfollowUser, which applies the login and
                // parameter check.
                unfollowUser(tdsFriendInfo.getUser().getObjectId(), callback);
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
     * 饿汉单例模式
     */
    private enum Singleton {
        /**
         * 饿汉模式
         */
        INSTANCE;

        /**
         * The instance is created while the enum class initializes. The JVM runs that
         * initialization once, on the first access to Singleton through getInstance, so concurrent
         * first calls all see one instance.
         */
        private final TDSFollowsCore instance;

        Singleton() {
            instance = new TDSFollowsCore();
        }
    }

    /**
     * Every caller shares this one instance, which holds no fields of its own. All state used by
     * these methods lives in TDSFriendCommonCore and the two service singletons.
     */
    public static TDSFollowsCore getInstance() {
        return Singleton.INSTANCE.instance;
    }
}
