/*
 * One page of friend records plus the cursor string returned with it; getFriendList is only an
 * alias for the inherited data list.
 */
package com.tapsdk.friends.entities;

import java.util.List;

public class FriendResult extends QueryResult<TDSFriendInfo> {

    public FriendResult(List<TDSFriendInfo> data, String cursor) {
        super(data, cursor);
    }

    public List<TDSFriendInfo> getFriendList() {
        return getData();
    }

    @Override
    public String toString() {
        return "data = " + getFriendList() + "cursor = " + getCursor();
    }
}
