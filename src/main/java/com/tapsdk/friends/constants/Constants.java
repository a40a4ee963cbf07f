/*
 * Groups the friends module's constant values: header names and SDK identifiers, numeric codes for
 * friend-change events and common errors, and enums that map each relationship type, action, sort
 * order and tracking event to the string or number sent with it.
 */
package com.tapsdk.friends.constants;

public class Constants {

    public static class SDK_INFO {
        public static final String SDK_NAME = "TDSFriendsSDK";
        public static final String SDK_VERSION = "3.7.0";
    }

    public static class HttpHeadName {
        public static final String CLIENT = "X-LC-Id";
        public static final String CLIENT_KEY = "X-LC-Key";
        public static final String SESSION = "X-LC-Session";
        public static final String LANG = "lang";
    }

    public static class ShareType {
        public final static String INVITE = "invitation";
    }

    /**
     * Event codes sit in separate ranges so that one int identifies any change: request states 0
     * to 2, friendship 10 to 11, block list 15 to 16, presence 20, 21 and 31, and connection 100
     * to 102.
     */
    public static class FriendChangeEvent {
        public static final String REQUEST_KEY = "request";
        public static final String FRIEND_KEY = "friend";

        public static final String RICH_PRESENCE_KEY = "richPresence";
        public static final String USER_ID_KEY = "objectId";


        // 请求状态
        public static final int FRIEND_REQUEST_NEW = 0;
        /**
         * These request-state codes differ from FriendRequestAction values. Decline is 1 here but
         * 0 there, so the two must not be interchanged.
         */
        public static final int FRIEND_REQUEST_DECLINE = 1;
        public static final int FRIEND_REQUEST_ACCEPT = 2;

        //好友关系变化
        public static final int FRIEND_ADD = 10;
        public static final int FRIEND_DELETE = 11;


        public static final int BLACK_ADD = 15;
        public static final int BLACK_DELETE = 16;


        public static final int CONNECTED = 100;
        public static final int CONNECT_ERROR = 101;
        public static final int DISCONNECTED = 102;


        public static final int ONLINE = 20;//好友上线
        public static final int OFFLINE = 21;//好友下线

        //好友状态刷新
        public static final int RICH_PRESENCE_CHANGE = 31;

    }

    public enum FriendType {
        FRIEND("friend"), // 好友
        FOLLOW("follow"), // 关注
        FAN("fans"), // 粉丝
        BLACK("black"); // 黑名单
        /**
         * The lower-case string sent for each type; FAN maps to the plural "fans".
         */
        public String value;

        FriendType(String value) {
            this.value = value;
        }
    }

    public enum FriendAction {  //关系操作，用于拉黑、解除拉 黑、关注、取消关注
        FOLLOW("follow"),  //关注
        UNFOLLOW("unfollow"),  //取消关注
        BLOCK("block"),  //拉黑
        UNBLOCK("unblock");  //解除黑名单

        /**
         * Package-private, unlike the value fields of the other enums, so only code in this
         * package can read it.
         */
        String value;

        FriendAction(String value) {
            this.value = value;
        }
    }

    public enum FriendRequestAction { //好友请求操作，是否接 受好友请求

        DECLINE(0),
        ACCEPT(1),
        DELETE(2);

        public int value;

        FriendRequestAction(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup of value. Any number outside 0 to 2 returns null, so callers must handle
         * null.
         */
        public static FriendRequestAction convertValue(int value) {
            switch (value) {
                case 0:
                    return DECLINE;
                case 1:
                    return ACCEPT;
                case 2:
                    return DELETE;
            }
            return null;
        }
    }


    public enum SortType {
        NONE("none"),
        ONLINE("online");
        public String value;

        SortType(String value) {
            this.value = value;
        }
    }

    public enum TrackEvent {
        /**
         * TYPE_ entries hold bare action names, while NAME_ entries hold slash-separated event
         * names.
         */
        TYPE_FOLLOW("follow"),
        TYPE_SEND_FRIEND_REQUEST("sendFriendRequest"),
        NAME_FRIEND_SHARE_LINK_CLICK("tds/friendShareLinkClick"),
        NAME_FOLLOW("tds/friendFollow"),
        NAME_SEND_FRIEND_REQUEST("tds/friendSendFriendRequest");
        public String value;

        TrackEvent(String value) {
            this.value = value;
        }
    }

    /**
     * 常见错误码用于底层通用提示，业务错误码放在各自module中进行处理
     */
    public static class COMMON_ERROR_CODE {
        public static final int OTHER = 999;
        /**
         * RATE_LIMITED reuses the HTTP 503 status number, and OTHER (999) is the catch-all code.
         */
        public static final int RATE_LIMITED = 503;

        public static final int INVALID_PARAM = 9304; //参数错误
        public static final int UNINITIALIZED = 9303; //未初始化
    }

    public static class Event {
        public static final int INVITATION = 130001;
    }

    public static class NetLimit {
        public static final int REQUEST_LIMIT_TIME = 30;
    }
}
