/*
 * Static logging front for the payment code under one tag; debug lines are dropped until
 * enableDebug(true), while warnings and errors always reach logcat.
 */
package com.tapsdk.payment.utils;

import android.util.Log;

public class TapPaymentLogger {

    private static final String TAG =
            "TapPayment";

    private static boolean debuggable = false;

    public static void d(String msg){
        if (debuggable) {
            Log.d(TAG, "debug ----- message: " + msg);
        }
    }

    public static void e(String msg){
        Log.e(TAG, "error ----- message: " + msg);
    }

    public static void w(String msg){
        Log.w(TAG, "warning ----- message: " + msg);
    }

    public static void enableDebug(boolean enable) {
        debuggable = enable;
    }

    public static void printStackTrace(Exception e) {
        if (e != null) {
            printStackTrace(e,false);
        }
    }

    /**
     * Logs only the exception's message, not its stack, at warning or error level.
     */
    public static void printStackTrace(Exception e,boolean isWarning) {
        if (e != null) {
            String errorMessage = e.getMessage();
            if (isWarning) {
                w(errorMessage);
            } else {
                e(errorMessage);
            }
        }
    }

    /**
     * The wrapper's message is the throwable's toString(), because that is what the
     * Exception(Throwable) constructor uses.
     */
    public static void printStackTrace(Throwable throwable) {
        if (throwable != null) {
            printStackTrace(new Exception(throwable));
        }
    }

}
