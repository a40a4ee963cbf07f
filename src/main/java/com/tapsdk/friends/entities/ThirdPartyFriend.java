/*
 * Holds a third-party account's id, nickname and avatar together with the linked TDSFriendInfo.
 * parseData reads the three strings with getString, so any missing one makes the whole result
 * null, then delegates the nested user and presence fields to TDSFriendInfo.parseData.
 */
package com.tapsdk.friends.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyFriend {
    private final String userId;    // 第三方Id
    private final String userName;  // 昵称
    private final String userAvatar;    // 头像
    private final TDSFriendInfo tdsFriendInfo;

    /**
     * Values are stored as given, with no null checks.
     */
    public ThirdPartyFriend(String userId, String userName, String userAvatar, TDSFriendInfo friendInfo) {
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.tdsFriendInfo = friendInfo;
    }

    public static ThirdPartyFriend parseData(JSONObject jsonObject) {

        if (jsonObject == null)
            return null;

        ThirdPartyFriend friend = null;
        try {
            final String userId = jsonObject.getString("thirdPartyId");
            final String userName = jsonObject.getString("nickname");
            final String userAvatar = jsonObject.getString("avatar");
            // This call catches its own errors and may return null, so a ThirdPartyFriend can
            // exist with a null tdsFriendInfo, e.g. when tdsUser is absent.
            TDSFriendInfo friendInfo = TDSFriendInfo.parseData(jsonObject);

            friend = new ThirdPartyFriend(userId, userName, userAvatar, friendInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return friend;
    }

    public TDSFriendInfo getTdsFriendInfo() {
        return tdsFriendInfo;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "ThirdPartyFriend{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", tdsFriendInfo=" + tdsFriendInfo +
                '}';
    }
}
