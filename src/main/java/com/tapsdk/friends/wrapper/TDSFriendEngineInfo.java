/*
 * Copies a TDSFriendInfo at construction into fields that Gson can serialize; the user becomes a
 * plain map through FriendDataUtil.objectToMap.
 */
package com.tapsdk.friends.wrapper;

import com.tapsdk.friends.entities.TDSFriendInfo;

import java.util.Map;

/**
 * A TDSFriendInfo as the engine reads it: the user ({"objectId"} plus its server data), its rich
 * presence and whether it is online.
 */
public class TDSFriendEngineInfo {
    private final Map<String, Object> user;
    private final Map<String, String> richPresence;
    private final boolean online;

    public TDSFriendEngineInfo(TDSFriendInfo friendInfo) {
        user = FriendDataUtil.objectToMap(friendInfo.getUser());
        // The presence map is stored by reference, not copied.
        richPresence = friendInfo.getRichPresence();
        online = friendInfo.isOnline();
    }
}
