/*
 * Reads device facts from the platform: the default locale's language tag, total RAM, total
 * internal storage, manufacturer and model. Each value is fetched fresh on every call, and nothing
 * is cached.
 */
package com.tds.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

public class DeviceUtils {

    /**
     * The device's language as a BCP-47 tag, such as zh-Hans-CN.
     */
    public static String getCurLanguageDisplayName() {
        // toLanguageTag gives a tag such as "en-US" for the default locale, not a name meant for
        // display.
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Total memory in bytes.
     */
    public static long getDeviceTotalRam(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in, so totalMem is read from it afterwards.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Total internal storage in bytes.
     */
    public static long getDeviceTotalRom(Context context) {
        // Measures the file system holding the data directory, which holds the app's internal
        // storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
