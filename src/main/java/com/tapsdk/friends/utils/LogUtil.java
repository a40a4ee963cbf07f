/*
 * Static wrappers over android.util.Log that send debug and error messages under one fixed tag.
 */
package com.tapsdk.friends.utils;

import android.util.Log;

/**
 * The friends module's logger, tag "TapFriends".
 */
public class LogUtil {
    private static final String TAG = "TapFriends";

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }
}
