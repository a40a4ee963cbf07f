/*
 * Wraps android.util.Log under one tag, adding a level prefix to each message. Debug output
 * depends on a process-wide flag, which starts false and is set by enableDebug. Error and warning
 * output is always written.
 */
package com.tapsdk.billboard.utils;

import android.util.Log;

public class TapBillboardLogger {
    private static final String TAG = "TapBillboard";

    private static boolean debuggable;

    /**
     * Dropped unless enableDebug(true) has been called before.
     */
    public static void d(String message) {
        if (debuggable) {
            Log.d(TAG, "debug ----- message: " + message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, "error ----- message: " + message);
    }

    public static void enableDebug(boolean enable) {
        debuggable = enable;
    }

    public static void printStackTrace(Exception e) {
        if (e != null) {
            printStackTrace(e, false);
        }
    }

    /**
     * Logs only the exception's message, not its stack trace, at warning or error level. A null
     * exception logs nothing.
     */
    public static void printStackTrace(Exception e, boolean isWarning) {
        if (e != null) {
            String msg = e.getMessage();
            if (isWarning) {
                w(msg);
            } else {
                e(msg);
            }
        }
    }

    /**
     * Wrapping the throwable in Exception makes the logged message the cause's toString(), class
     * name included.
     */
    public static void printStackTrace(Throwable e) {
        if (e != null) {
            printStackTrace(new Exception(e));
        }
    }

    public static void w(String message) {
        Log.w(TAG, "warning ----- message: " + message);
    }
}
