/*
 * Reports whether a window is drawn on a screen with a display cutout, through one shared
 * NotchTools instance. The answer comes from the window's current root insets, so it is known only
 * once the decor view is attached.
 */
package com.tds.common.notch;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Tells whether a full-screen window sits on a screen with a notch (a display cutout).
 */
public class NotchTools {
    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    /**
     * @return true when the window's insets report a display cutout; always false before API 28,
     * which has no cutout API, and for a window not attached yet
     */
    public boolean isNotchScreen(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = window.getDecorView();
        // getRootWindowInsets is null until the view is attached to a window, which the null check
        // below turns into false.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
