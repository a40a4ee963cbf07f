/*
 * Static helpers that write to the Android log under one shared tag, at the info, warning or error
 * level.
 */
package com.tapsdk.bootstrap.utils;

import android.text.TextUtils;
import android.util.Log;

public class BootstrapLogger {

    private static final String TAG = "Bootstrap";

    public static void d(String info) {
    }

    public static void i(String info) {
        Log.i(TAG, info);
    }

    /**
     * Falls back to a fixed message when the throwable is null or its text is empty, so e(String)
     * always receives some text.
     */
    public static void e(Throwable e) {
        String error = "unexpected exception";
        if (e != null) {
            error = e.toString();
            if (TextUtils.isEmpty(error)) {
                error = "unexpected exception";
            }
        }
        e(error);
    }

    public static void e(String error) {
        Log.e(TAG, error);
    }

    public static void w(String info) {
        Log.w(TAG, info);
    }

}
