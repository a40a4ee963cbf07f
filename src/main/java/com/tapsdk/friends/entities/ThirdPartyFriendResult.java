/*
 * One page of third-party friends with its cursor; getFriendList just returns the inherited list.
 */
package com.tapsdk.friends.entities;

import java.util.List;

public class ThirdPartyFriendResult extends QueryResult<ThirdPartyFriend> {
    public ThirdPartyFriendResult(List<ThirdPartyFriend> data, String cursor) {
        super(data, cursor);
    }

    public List<ThirdPartyFriend> getFriendList() {
        return getData();
    }
}
