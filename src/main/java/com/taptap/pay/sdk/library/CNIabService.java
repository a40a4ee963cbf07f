/*
 * Gives the license check its client package and launch behavior. getPackageName probes once for
 * the pad package, falls back to the phone package, and caches the choice. openTapTap deep-links
 * into that client's page for the current app with license=yes.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taptap.pay.sdk.library.exceptions.TapTapBaseException;

class CNIabService extends IabService {

    /**
     * Stays null until the first getPackageName call, then keeps the resolved package, so the pad
     * client being installed or removed later goes unnoticed.
     */
    private String targetPackageName = null;

    public CNIabService(Activity act) throws TapTapBaseException {
        super(act);
    }

    @Override
    public String getPackageName() {
        String returnPackageName = "";
        if (targetPackageName != null) {
            returnPackageName = targetPackageName;
        } else {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // getPackageInfo throws when the package is absent; the exception is swallowed, so
                // packageInfo stays null and the phone package is chosen.
                packageInfo = packageManager.getPackageInfo(
                        "com.taptap.pad", 0);
            } catch (Exception e) {
                // do nothing
            }
            targetPackageName = (packageInfo == null ? "com.taptap"
                    : "com.taptap.pad");
            returnPackageName = targetPackageName;
        }
        return returnPackageName;
    }

    @Override
    public void openTapTap() {
        Intent i = new Intent();
        i.setData(Uri.parse("taptap://taptap.com/app" + "?identifier="
                + activity.getPackageName() + "&license=yes"));
        i.setPackage(getPackageName());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }
}
