/*
 * Implemented by the game and passed to TapTapLicense.init.
 */
package com.taptap.pay.sdk.library;

/**
 * The game's hook for a granted licence; called on the main thread.
 */
public interface TapTapLicenseCallback {

	void onLicenseSuccess();
}
