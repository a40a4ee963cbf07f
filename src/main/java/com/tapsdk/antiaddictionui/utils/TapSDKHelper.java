package com.tapsdk.antiaddictionui.utils;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;

/**
 * Reads the TapLogin token through IscServiceManager, by service name and method name.
 */
public class TapSDKHelper {

    /**
     * The current TapTap login's token as JSON, from the "TapLogin" service; null without a TapTap
     * login or that service.
     */
    public static String getTapTokenJSONStr() {
        try {
            // Only IscException is caught; any other exception, including a failed cast, reaches
            // the caller.
            return (String) IscServiceManager.service("TapLogin").method("currentAccessToken").call();
        } catch (IscException e) {
            return null;
        }
    }
}
