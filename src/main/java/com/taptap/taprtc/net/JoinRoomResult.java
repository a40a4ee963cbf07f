/*
 * Immutable pair of strings from acquireRoomToken, held as given with nulls included; the room id
 * is a plain string here, not a RoomID.
 */
package com.taptap.taprtc.net;

/**
 * The RTC server's room token: the authentication buffer for joining the room.
 */
public class JoinRoomResult {

    private final String authBuffer;
    private final String roomId;

    public JoinRoomResult(String authBuffer, String roomId) {
        this.authBuffer = authBuffer;
        this.roomId = roomId;
    }

    public String getAuthBuffer() {
        return authBuffer;
    }

    public String getRoomId() {
        return roomId;
    }
}
