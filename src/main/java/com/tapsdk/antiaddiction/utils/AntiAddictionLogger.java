/*
 * Thin wrappers over android.util.Log that put every message under one tag, d for debug and e for
 * errors.
 */
package com.tapsdk.antiaddiction.utils;

import android.util.Log;

/**
 * The anti-addiction module's logger.
 */
public class AntiAddictionLogger {
    private static final String TAG = "AntiAddiction";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
