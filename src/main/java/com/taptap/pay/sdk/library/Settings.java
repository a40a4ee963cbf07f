/*
 * Keeps two wall-clock timestamps, in milliseconds, in the app-private preferences file named by
 * PREFERENCES_NAME. Each setter overwrites its key with the current time, and each getter returns
 * 0 for a key never written.
 */
package com.taptap.pay.sdk.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records of when the TapTap app answered that the game is licensed. Records only: nothing reads
 * them as a licence.
 */
class Settings {

	private static final String PREFERENCES_NAME = "taptap_license";
	private static final String LICENSED_DATE = "licensed_date";
	private static final String LICENSED_DATE_AFTER_FIVE_DAYS = "licensed_date_after_five_days";

	static long getLicensedDate(Context context) {
		return preferences(context).getLong(LICENSED_DATE, 0);
	}

	static void setLicensedDate(Context context) {
		// apply writes to disk in the background, but the getters see the new value at once
		// because they read the same in-memory preferences.
		preferences(context).edit().putLong(LICENSED_DATE, System.currentTimeMillis()).apply();
	}

	static long getLicensedDateAfterFiveDays(Context context) {
		return preferences(context).getLong(LICENSED_DATE_AFTER_FIVE_DAYS, 0);
	}

	static void setLicensedDateAfterFiveDays(Context context) {
		preferences(context).edit()
				.putLong(LICENSED_DATE_AFTER_FIVE_DAYS, System.currentTimeMillis()).apply();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
