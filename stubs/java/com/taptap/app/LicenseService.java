// Stand-in for the TapTap app's licence service and its CheckLicenseAct screen: both always refuse.
// No key, setting or date makes them grant a licence.
package com.taptap.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The licence query that the licence check makes to the TapTap app.
 */
public final class LicenseService {

    private LicenseService() {
    }

    /**
     * @return whether the TapTap app holds a licence for the game: never
     */
    public static boolean isLicensed(String taptapPackage, String gamePackage) {
        return false;
    }

    /**
     * The TapTap app's CheckLicenseAct screen: it answers every check without a licence.
     */
    public static class CheckLicenseAct extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
