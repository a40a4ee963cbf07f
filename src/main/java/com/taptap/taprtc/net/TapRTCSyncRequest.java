package com.taptap.taprtc.net;

import com.taptap.taprtc.DeviceID;
import com.taptap.taprtc.RoomID;
import com.taptap.taprtc.UserID;

/**
 * Blocking calls to the RTC server.
 */
public interface TapRTCSyncRequest {

    /**
     * Registers the user and device with the RTC server; the first call, as the app id, key and
     * device go with every later call.
     */
    InitResult initialize(String LCAppId, String LCAppKey, UserID userId, DeviceID deviceId) throws TapNetException;

    /**
     * Asks for the authentication buffer that lets the user join the room.
     */
    JoinRoomResult acquireRoomToken(UserID userId, RoomID roomId, String secureKey) throws TapNetException;

    /**
     * Maps a TapTap open id to the RTC user id.
     */
    UserID transformOpenID(String openId) throws TapNetException;
}
