/*
 * UI helpers: dp-to-pixel conversion, resources and strings in the language LocalizeManager
 * prefers, the app's label and icon from the package manager, and the short side of the display.
 */
package com.tds.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tds.common.localize.LocalizeManager;

public class UIUtils {

    /**
     * Converts dp to pixels, multiplied by scale.
     */
    public static int dp2pxWithScale(float scale, float dp) {
        // The density comes from the system resources, so no context is needed.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: dp 10, density 2.75 and scale 1 give 27.5 + 0.5,
        // which becomes 28.
        return (int) (dp * density * scale + 0.5f);
    }

    /**
     * The app's resources in the preferred language of LocalizeManager.
     */
    public static Resources getPreferredLocalizedResources(Context context) {
        // The configuration is copied so the context's own is left untouched; only the locale
        // differs in the new context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(LocalizeManager.getPreferredLocale());
        return context.createConfigurationContext(configuration).getResources();
    }

    public static String getLocalizedString(Context context, int resId) {
        // A new configuration context is created on every call.
        return getPreferredLocalizedResources(context).getString(resId);
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
    }

    public static Drawable getPackageIconDrawable(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package manager does not know this package name.
            return null;
        }
    }

    /**
     * The shorter side of the activity's window, in pixels.
     */
    public static int getWindowShortLength(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Taking the minimum gives the same value in portrait and landscape.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
