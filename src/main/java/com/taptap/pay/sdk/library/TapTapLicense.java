/*
 * init stores the activity and callback in the single INSTANCE, attaches a headless
 * LicenseFragment, builds a CNIabService and a CheckLicenseManager, and starts the check.
 * checkLicense runs a blocking query on a given service and, when asked, posts the success
 * callback to the main looper. LicenseFragment passes activity results to the manager, so init
 * must run before any result arrives.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.taptap.pay.sdk.library.exceptions.TapTapBaseException;

/**
 * Checks that the TapTap app holds a licence for this game. The game calls
 * {@link #init(Activity, TapTapLicenseCallback)} from its activity; while no licence is found the
 * game stays behind a non-cancelable dialog that leads to the game's page in TapTap, and once one
 * is found the callback runs.
 */
public class TapTapLicense {

	private static final String TAG = "TapTapLicense";
	private static final String FRAGMENT_TAG = "TapTapLicenseFragment";

	/**
	 * Every static call shares this one instance; a second init overwrites its activity, fragment,
	 * callback and manager.
	 */
	private static final TapTapLicense INSTANCE = new TapTapLicense();

	private Activity activity;
	private Fragment fragment;
	private TapTapLicenseCallback callback;
	private CheckLicenseManager manager;

	private TapTapLicense() {
	}

	static TapTapLicense getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts the licence check for the game's activity.
	 *
	 * @param activity the game's activity, which the check dialogs cover
	 * @param callback called on the main thread once the game is licensed
	 * @throws TapTapBaseException when the TapTap service cannot be set up
	 */
	public static void init(Activity activity, TapTapLicenseCallback callback)
			throws TapTapBaseException {
		INSTANCE.activity = activity;
		INSTANCE.callback = callback;
		INSTANCE.fragment = new LicenseFragment();
		activity.getFragmentManager().beginTransaction()
				.add(INSTANCE.fragment, FRAGMENT_TAG).commit();
		// Runs the add now instead of on a later main-loop pass, so the fragment is attached
		// before startCheck runs.
		activity.getFragmentManager().executePendingTransactions();
		IabService service = new CNIabService(activity);
		INSTANCE.manager = new CheckLicenseManager(service);
		INSTANCE.manager.startCheck();
	}

	Activity getActivity() {
		return activity;
	}

	Fragment getFragment() {
		return fragment;
	}

	/**
	 * Asks the TapTap app, blocking.
	 *
	 * @return true only on the app's explicit answer that the game is licensed
	 */
	boolean checkLicense(IabService service, boolean notifySuccess) {
		boolean licensed;
		// Any exception from the query counts as not licensed and is logged instead of reaching
		// the caller.
		try {
			licensed = service.queryLicense();
		} catch (Exception e) {
			Log.e(TAG, "licence query failed", e);
			licensed = false;
		}
		// With notifySuccess false the caller gets the answer without the game's callback firing.
		if (licensed && notifySuccess) {
			notifyLicenseSuccess("onsuccess");
		}
		return licensed;
	}

	static void notifyLicenseSuccess(String msg) {
		Log.i(TAG, msg);
		// The callback is read on the calling thread before posting, so a later init does not
		// redirect a success that is already posted.
		final TapTapLicenseCallback callback = INSTANCE.callback;
		UIHelper.sHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLicenseSuccess();
			}
		});
	}

	/**
	 * Receives the TapTap app's answer to the check started from this fragment.
	 */
	public static class LicenseFragment extends Fragment {

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			INSTANCE.manager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
