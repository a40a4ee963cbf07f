/*
 * Contract behind the TapBootstrap facade: initialization with a TapConfig, TapTap login that
 * reports a TDSUser through a Callback, and a language preference.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;

public interface ITapBootstrap {

    boolean isInitialized();

    void init(Activity activity, TapConfig config);

    void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions);

    void setPreferLang(int language);
}
