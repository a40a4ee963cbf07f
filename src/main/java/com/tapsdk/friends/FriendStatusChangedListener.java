package com.tapsdk.friends;

import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendshipRequest;
import com.tapsdk.friends.entities.TDSRichPresence;

/**
 * 好友关系及连接状态变动监听器
 */
public abstract class FriendStatusChangedListener {

    /**
     * 请求好友时被接受
     */
    public void onRequestAccepted(TDSFriendshipRequest request) {
    }

    /**
     * 请求好友时被拒绝
     */
    public void onRequestDeclined(TDSFriendshipRequest request) {
    }

    /**
     * 新增好友
     */
    public void onFriendAdd(TDSFriendInfo info) {
    }

    /**
     * 新增一条请求通知
     */
    public void onNewRequestComing(TDSFriendshipRequest request) {
    }

    /**
     * 收到邀请链接
     */
    public void onReceivedInvitationLink(String url) {
    }

    /**
     * RichPresence 变更回调
     */
    public void onRichPresenceChanged(String objectId, TDSRichPresence tdsRichPresence) {
    }

    /**
     * 连接成功
     */
    public void onConnected() {

    }

    /**
     * 断开连接
     */
    public void onDisconnected() {

    }

    /**
     * 好友上线
     */
    public void onFriendOnline(String friendId) {

    }

    /**
     * 好友下线
     */
    public void onFriendOffline(String friendId) {

    }

    /**
     * 连接失败
     */
    public void onConnectError(int errorCode, String message) {

    }

}
