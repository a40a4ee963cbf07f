/*
 * Registers the friends module with the ISC layer as service "TapFriends", whose "init" method
 * forwards the activity and config to TDSFriendCommon.init.
 */
package com.tapsdk.friends;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

/**
 * TapFriends 组件服务，以 @IscService 标识。
 */
@Keep
@IscService("TapFriends")
public class IscTapFriendsService {

    /**
     * 初始化逻辑
     */
    @IscMethod("init")
    public static void init(Activity activity, TapConfig tapConfig) {
        TDSFriendCommon.init(activity, tapConfig);
    }

}
