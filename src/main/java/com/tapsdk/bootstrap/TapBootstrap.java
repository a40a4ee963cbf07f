/*
 * Static facade over a single TapBootstrapImpl created when the class loads. Each of its three
 * methods passes its arguments straight on, and setPreferredLanguage maps to setPreferLang.
 * isInitialized from the interface is not exposed here.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static final ITapBootstrap bootStrapImpl = new TapBootstrapImpl();

    public static void init(Activity activity, TapConfig tapConfig) {
        bootStrapImpl.init(activity, tapConfig);
    }

    public static void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions) {
        bootStrapImpl.loginWithTapTap(activity, callback, permissions);
    }

    public static void setPreferredLanguage(int language) {
        bootStrapImpl.setPreferLang(language);
    }
}
