package com.tapsdk.friends;

import android.app.Activity;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendLinkInfo;
import com.tapsdk.friends.utils.ShareUtil;
import com.tds.common.entities.TapConfig;

import java.util.List;
import java.util.Map;

/**
 * 好友相关通用的API访问类，包括用户搜索、富信息、在线状态和分享链接等操作
 */
public class TDSFriendCommon {

    /**
     * A registered link is what a later followUser finds when it looks up the followed user's id,
     * so that follow is reported with source "ShareLink".
     */
    protected static void addTrackShareUri(String trackShareUri, String sharedUserId, Constants.TrackEvent trackEvent) {
        TDSFriendCommonCore.getInstance().addTrackShareUri(trackShareUri, sharedUserId, trackEvent);
    }

    /**
     * 清除富信息
     *
     * @param key 富信息的 key
     * @param callback 回调
     */
    public static void clearRichPresence(String key, Callback<Void> callback) {
        // This clears a single key. Use clearRichPresences to clear several keys in one call.
        TDSFriendCommonCore.getInstance().clearRichPresence(key, callback);
    }

    /**
     * 清除富信息
     *
     * @param keys 富信息 key 列表
     * @param callback 回调
     */
    public static void clearRichPresences(List<String> keys, Callback<Void> callback) {
        TDSFriendCommonCore.getInstance().clearRichPresences(keys, callback);
    }

    /**
     * 生成 好友 分享链接
     */
    protected static void generateFriendInvitationLink(Callback<String> callback) {
       // This form passes no title or custom parameters.
       TDSFriendCommonCore.getInstance().generateFriendInvitationLink( callback);
    }

    /**
     * 生成 分享链接
     */
    protected static void generateFriendInvitationLink(String title, Map<String, Object> customParam, Callback<String> callback) {
        // The title and customParam are passed through unchanged to the core.
        TDSFriendCommonCore.getInstance().generateFriendInvitationLink(title, customParam, callback);
    }

    /**
     * 初始化
     *
     * @param activity 当前 Activity
     * @param config tap sdk 需要的配置
     */
    protected static void init(Activity activity, TapConfig config) {
        // This forwards the Activity and TapConfig to the shared core instance.
        TDSFriendCommonCore.getInstance().init(activity, config);
    }

    /**
     * No callback is taken, so the result of going offline is not reported.
     */
    public static void offline() {
        TDSFriendCommonCore.getInstance().offline();
    }

    /**
     * 切换用户在线
     *
     * @param callback 回调
     */
    public static void online(Callback<Void> callback) {
        TDSFriendCommonCore.getInstance().online(callback);
    }

    /**
     * 解析分享链接
     */
    public static TDSFriendLinkInfo parseFriendInvitationLink(String inviteLinkText) {
       // This parses locally and returns synchronously, with no login check. Callers should be
       // ready for a null result, as handInvitationLink is.
       return ShareUtil.parseShareLink(inviteLinkText);
    }

    /**
     * 注册好友状态变动监听器
     *
     * @param listener 监听器回调
     */
    public static void registerFriendStatusChangedListener(FriendStatusChangedListener listener) {
        // This registers the listener for friend status changes on the shared core instance.
        TDSFriendCommonCore.getInstance().registerFriendStatusChangedListener(listener);
    }

    /**
     * 移除好友状态变动监听器
     */
    public static void removeFriendStatusChangedListener() {
        // No listener argument is taken; whatever listener the core holds is removed.
        TDSFriendCommonCore.getInstance().removeFriendStatusChangedListener();
    }

    /**
     * 根据短码搜索用户
     *
     * @param shortCode 用户短码 .
     * @param callback  {@link Callback}
     */
    public static void searchUserByShortCode(String shortCode, Callback<TDSFriendInfo> callback) {
        TDSFriendCommonCore.getInstance().searchUserByShortCode(shortCode, callback);
    }

    /**
     * 根据用户 id 搜索用户
     *
     * @param userId   TDSUser id.
     * @param callback {@link Callback}
     */
    public static void searchUserById(String userId, Callback<TDSFriendInfo> callback) {
        TDSFriendCommonCore.getInstance().searchUserById(userId, callback);
    }

    /**
     * 根据昵称搜索用户
     *
     * @param nickName 昵称
     * @param callback {@link Callback}
     */
    public static void searchUserByName(String nickName, ListCallback<TDSFriendInfo> callback) {
        // The public name uses "Name", but the search is by nickname and returns a list through
        // ListCallback.
        TDSFriendCommonCore.getInstance().searchUserByNickname(nickName, callback);
    }

    /**
     * 设置富信息
     *
     * @param key 富信息的 key
     * @param value 富信息的 value
     * @param callback 回调
     */
    public static void setRichPresence(String key, String value, Callback<Void> callback) {
        // This sets a single key. Use setRichPresences to set several entries in one call.
        TDSFriendCommonCore.getInstance().setRichPresence(key, value, callback);
    }

    /**
     * 设置富信息
     *
     * @param presence 富信息
     * @param callback 回调
     */
    public static void setRichPresences(Map<String, String> presence, Callback<Void> callback) {
        TDSFriendCommonCore.getInstance().setRichPresences(presence, callback);
    }

    /**
     * 设置分享链接
     */
    public static void setShareLink(String link) {
        TDSFriendCommonCore.getInstance().setShareLink(link);
    }
}
