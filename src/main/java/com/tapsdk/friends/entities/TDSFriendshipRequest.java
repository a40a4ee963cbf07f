/*
 * Pairs an LCFriendshipRequest with optional friend details; the one-argument constructor leaves
 * friendInfo null, so callers must check it.
 */
package com.tapsdk.friends.entities;

import cn.leancloud.LCFriendshipRequest;

public class TDSFriendshipRequest {
    private final LCFriendshipRequest lcFriendshipRequest;
    private TDSFriendInfo friendInfo;

    public TDSFriendshipRequest(LCFriendshipRequest lcFriendshipRequest) {
        this.lcFriendshipRequest = lcFriendshipRequest;
    }

    public TDSFriendshipRequest(LCFriendshipRequest lcFriendshipRequest, TDSFriendInfo friendInfo) {
        this.lcFriendshipRequest = lcFriendshipRequest;
        this.friendInfo = friendInfo;
    }

    public TDSFriendInfo getFriendInfo() {
        return friendInfo;
    }

    /**
     * Returned as stored; neither constructor checks it for null.
     */
    public LCFriendshipRequest getLcFriendshipRequest() {
        return lcFriendshipRequest;
    }

    @Override
    public String toString() {
        return "TDSFriendshipRequest{" +
                "lcFriendshipRequest=" + lcFriendshipRequest +
                ", friendInfo=" + friendInfo +
                '}';
    }
}
