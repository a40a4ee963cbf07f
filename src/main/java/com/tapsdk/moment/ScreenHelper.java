package com.tapsdk.moment;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenHelper {

    /**
     * Does nothing below KitKat. Otherwise it sets the fullscreen window flag and hides the status
     * and navigation bars. SYSTEM_UI_FLAG_IMMERSIVE lets an edge swipe bring the bars back.
     */
    public static void fullScreenImmersive(Window window) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        window.getDecorView().setSystemUiVisibility(flags);
    }
}
