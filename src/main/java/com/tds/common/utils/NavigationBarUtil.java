/*
 * Window helpers for full-screen display: hiding the navigation bar with sticky immersive flags,
 * and setting or clearing FLAG_NOT_FOCUSABLE through focusNotAle and clearFocusNotAle.
 */
package com.tds.common.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NavigationBarUtil {

    /**
     * Makes the window not focusable, so showing it does not bring the navigation bar back.
     */
    public static void focusNotAle(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void hideNavigationBar(Window window) {
        // IMMERSIVE_STICKY lets a swipe show the bar briefly before it hides again; the LAYOUT
        // flags keep the content laid out as if the bar were hidden, so it does not jump.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void clearFocusNotAle(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
