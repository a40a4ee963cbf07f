package com.tapsdk.antiaddictionui.utils;

import android.app.Activity;

/**
 * Forwards to the common library's class of the same name, which is why the call is fully
 * qualified.
 */
public class ActivityUtils {

    /**
     * True for null, a finishing or a destroyed activity.
     */
    public static boolean isActivityNotAlive(Activity activity) {
        return com.tds.common.utils.ActivityUtils.isActivityNotAlive(activity);
    }
}
