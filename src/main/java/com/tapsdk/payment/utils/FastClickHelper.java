/*
 * Debounces clicks: a call within 200 ms of the last accepted call reports a fast click and leaves
 * the stored time unchanged.
 */
package com.tapsdk.payment.utils;

import android.os.SystemClock;

public class FastClickHelper {
    private static int MIN_CLICK_INTERVAL = 200;
    private long lastClickTime = -1;

    public boolean isFastClick(){
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime != -1 && ((time - lastClickTime) < MIN_CLICK_INTERVAL)){
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
