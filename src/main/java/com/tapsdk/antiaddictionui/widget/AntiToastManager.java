/*
 * One shared instance shows plain Android toasts and skips any activity that is null, finishing or
 * destroyed.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.widget.Toast;

import com.tapsdk.antiaddictionui.utils.ActivityUtils;

/**
 * Shows the module's toasts.
 */
public class AntiToastManager {
    private static final AntiToastManager INSTANCE = new AntiToastManager();

    public static AntiToastManager instance() {
        return INSTANCE;
    }

    /**
     * @param duration {@link Toast#LENGTH_SHORT} (0) or {@link Toast#LENGTH_LONG}
     */
    public void show(Activity activity, String text, int duration) {
        // A toast for a dead activity is dropped, so callbacks that arrive late need no check of
        // their own.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Toast.makeText(activity, text, duration).show();
    }
}
