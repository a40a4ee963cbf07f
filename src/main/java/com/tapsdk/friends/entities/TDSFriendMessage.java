/*
 * Represents one friend event: either a locally created connection event (connected, error,
 * closed) or a server message parsed from JSON text. Parsing reads header.path and body.userId,
 * splits the path into relation and action segments, and maps them to a numeric type and value;
 * unrecognised combinations keep type -1. getType, getUserId and getValue expose the result.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import com.tapsdk.friends.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 消息类
 */
public class TDSFriendMessage {

    // 建立连接成功
    private final static int TYPE_INTERNAL_CONNECTED = 100;
    // 连接出现错误
    private final static int TYPE_INTERNAL_CONNECTION_ERROR = 101;
    // 连接断开
    private final static int TYPE_INTERNAL_CLOSED = 102;

    //好友申请
    private static final int TYPE_CREATE_FRIENDSHIP = 0;
    //拒绝好友申请
    private static final int TYPE_DECLINE_FRIENDSHIP = 1;
    //同意好友申请
    private static final int TYPE_ACCEPT_FRIENDSHIP = 2;
    //好友在线状态更新
    private static final int TYPE_UPDATE_ONLINE = 20;

    // 更新富媒体状态
    private static final int TYPE_UPDATE_RICH_PRESENCE_FRIENDSHIP = 31;

    //类型描述
    private final String TYPE_CREATE = "apply";
    private final String TYPE_ACCEPT = "accept";
    private final String TYPE_DECLINE = "refund";
    private final String TYPE_ONLINE = "online";
    private final String TYPE_UPDATE = "update";

    //关系描述
    private final String RELATION_REQUEST = "request";
    private final String RELATION_FRIEND = "friend";
    private final String RELATION_RICH_PRESENCE = "rich_presence";

    /**
     * -1 marks a message whose text was empty, failed to parse or had an unrecognised path.
     */
    private int type = -1;
    private String userId;

    // 具体信息
    private Object value;

    /**
     * Internal events get an empty userId rather than null.
     */
    public TDSFriendMessage(int type) {
        this.type = type;
        userId = "";
    }

    public TDSFriendMessage(int type, String errorMessage) {
        this.type = type;
        this.value = errorMessage;
        userId = "";
    }

    /**
     * Empty or null text returns at once, leaving type -1 and userId and value null.
     */
    public TDSFriendMessage(String message) {
        if (TextUtils.isEmpty(message)) return;

        try {
            JSONObject messageObject = new JSONObject(message);
            String path = messageObject.getJSONObject("header").getString("path");
            // A missing header, path, body or userId throws before the type is set, so type stays
            // -1 and the catch logs it.
            userId = messageObject
                    .getJSONObject("body")
                    .getString("userId");

            //算出类型
            int startIndex = path.indexOf("/") + 1;
            int endIndex = path.indexOf("/", startIndex);
            String relation = path.substring(startIndex, endIndex);
            String type = path.substring(endIndex + 1);

            switch (relation) {
                case RELATION_FRIEND:
                    switch (type) {
                        case TYPE_ONLINE:
                            this.type = TYPE_UPDATE_ONLINE;
                            // value becomes a Boolean holding the friend's new online state.
                            this.value = messageObject.getJSONObject("body").getBoolean("online");
                            break;
                    }
                    break;

                case RELATION_REQUEST:
                    // requestId is read before the action is matched, so an unrecognised request
                    // action still stores it as value while type stays -1.
                    this.value = messageObject.getJSONObject("body").getString("requestId");
                    switch (type) {
                        case TYPE_CREATE: this.type = TYPE_CREATE_FRIENDSHIP; break;
                        case TYPE_ACCEPT: this.type = TYPE_ACCEPT_FRIENDSHIP; break;
                        case TYPE_DECLINE: this.type = TYPE_DECLINE_FRIENDSHIP; break;
                    }
                    break;

                case RELATION_RICH_PRESENCE: {
                    switch (type) {
                        case TYPE_UPDATE:
                            // Rich-presence updates set only the type; value stays null.
                            this.type = TYPE_UPDATE_RICH_PRESENCE_FRIENDSHIP;
                            break;
                    }
                }
            }
        } catch (Exception error) {
            LogUtil.logd("WebSocketMessage parse error "
                    + ": invalid webSocket message = " + message
                    + " error = " + error.getMessage());
        }
    }

    //状态监听用的
    public static TDSFriendMessage createConnectErrorMessage(int code, String message) {
        // Packs code and message into a JSON string stored as value; a null message becomes
        // unknown, e.g. code 5 with null gives error_code 5 and error_msg unknown.
        JSONObject errorObject = new JSONObject();
        String errorMsg = message;
        if (errorMsg == null) {
            errorMsg = "unknown";
        }
        try {
            errorObject.put("error_code", code);
            errorObject.put("error_msg", errorMsg);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        return new TDSFriendMessage(TYPE_INTERNAL_CONNECTION_ERROR, errorObject.toString());
    }

    public static TDSFriendMessage createConnectedMessage() {
        return new TDSFriendMessage(TYPE_INTERNAL_CONNECTED);
    }

    public static TDSFriendMessage createDisconnectedMessage() {
        return new TDSFriendMessage(TYPE_INTERNAL_CLOSED);
    }

    public static TDSFriendMessage parseMessage(String message) {
        return new TDSFriendMessage(message);
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "WebSocketMessage type = " + type;
    }
}
