/*
 * Base for the game's link to TapTap. A subclass names the TapTap package and opens the store
 * page, while queryLicense hands that package and the game's own package to LicenseService.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;

import com.taptap.app.LicenseService;
import com.taptap.pay.sdk.library.exceptions.TapTapBaseException;

/**
 * The game's link to the TapTap app: which TapTap package to talk to, its licence query and its
 * store page.
 */
abstract class IabService {

	/**
	 * Kept for the service's lifetime; queryLicense reads the game's package name from it.
	 */
	protected Activity activity;

	IabService(Activity activity) throws TapTapBaseException {
		this.activity = activity;
	}

	/**
	 * @return the package of the installed TapTap app to ask
	 */
	abstract String getPackageName();

	/**
	 * Opens this game's page in the TapTap app, where a licence is bought.
	 */
	abstract void openTapTap();

	/**
	 * Asks the TapTap app's licence service whether this game is licensed. Blocking.
	 *
	 * @return true only when the service answers that the game is licensed
	 */
	boolean queryLicense() {
		return LicenseService.isLicensed(getPackageName(), activity.getPackageName());
	}

	/**
	 * Releases what {@link #queryLicense()} holds; each query here holds nothing after it returns.
	 */
	void destroy() {
	}
}
