/*
 * Ties each friend status event to its integer from Constants.FriendChangeEvent. The code field's
 * value, not the constant's ordinal, is what a status reply carries. Reordering the constants
 * therefore changes nothing the engine sees, but changing a mapped value does.
 */
package com.tapsdk.friends.wrapper;

import com.tapsdk.friends.constants.Constants;

/**
 * The code a status event reply carries, telling the events apart.
 */
public enum FriendsStatusChangedCode {
    ON_CONNECTED(Constants.FriendChangeEvent.CONNECTED),
    ON_CONNECTED_ERROR(Constants.FriendChangeEvent.CONNECT_ERROR),
    ON_DISCONNECTED(Constants.FriendChangeEvent.DISCONNECTED),
    ON_FRIEND_ADD(Constants.FriendChangeEvent.FRIEND_ADD),
    ON_FRIEND_ONLINE(Constants.FriendChangeEvent.ONLINE),
    ON_FRIEND_OFFLINE(Constants.FriendChangeEvent.OFFLINE),
    ON_REQUEST_COMING(Constants.FriendChangeEvent.FRIEND_REQUEST_NEW),
    ON_REQUEST_DECLINE(Constants.FriendChangeEvent.FRIEND_REQUEST_DECLINE),
    ON_REQUEST_ACCEPT(Constants.FriendChangeEvent.FRIEND_REQUEST_ACCEPT),
    ON_RICH_PRESENCE_CHANGED(Constants.FriendChangeEvent.RICH_PRESENCE_CHANGE);

    public final int code;

    FriendsStatusChangedCode(int code) {
        this.code = code;
    }
}
