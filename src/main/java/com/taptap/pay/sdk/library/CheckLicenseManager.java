/*
 * Runs a license check against the TapTap client and reacts to its result. A resume of the game
 * activity, or startCheck, runs TapTapLicense.checkLicense on a worker thread. A pass hides
 * progress, brings the game task forward and tears down the listeners. A failure either starts the
 * client's check activity for a result or shows a no-license dialog that opens the client and
 * waits for its purchase broadcast. checkLock stops overlapping checks, and activityResultStatus
 * keeps the resume that follows a returned check activity from checking again.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

class CheckLicenseManager {

	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * The client-specific service used to check and to open the client; finishService destroys it.
	 */
	private final IabService service;

	private TapAlertDialog progressDialog = null;
	/**
	 * Set while a check runs on the worker thread and cleared when it ends; a resume or broadcast
	 * that arrives in the meantime is dropped, not queued.
	 */
	private boolean checkLock;

	/**
	 * The latest check outcome; onActivityDestroyed reads it to decide whether to tear down.
	 */
	private final AtomicBoolean successLicensed = new AtomicBoolean(false);

	/**
	 * Request code of the latest check-activity launch, in the range 0 to 999; onActivityResult
	 * ignores results that carry any other code.
	 */
	private int secureRandomRequestCode;

	/**
	 * The ACTIVITY_RESULT_* values track the check activity: SENT after launch, BACK once its
	 * result arrives, NULL when idle. onActivityResumed skips a check while SENT and clears BACK
	 * back to NULL.
	 */
	private static final int ACTIVITY_RESULT_NULL = 0;
	private static final int ACTIVITY_RESULT_SENT = 1;
	private static final int ACTIVITY_RESULT_BACK = 2;

	private int activityResultStatus;

	/**
	 * Broadcast action matched by mReceiver, which showLoading registers after the no-license
	 * dialog sends the user to the client.
	 */
	private final IntentFilter filter = new IntentFilter(
			"com.taptap.vending.billing.PURCHASES_UPDATED");

	private boolean hasBroadcastRegistered = false;

	/**
	 * Rechecks whenever the client broadcasts a purchase update, so buying the license in the
	 * client ends the wait.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (checkLock) {
				return;
			}
			checkLock = true;

			// The check runs off the main thread, and notifyLicenseResult posts its UI work back
			// to UIHelper.sHandler.
			UIHelper.runAsyncThread(new Runnable() {
				@Override
				public void run() {
					boolean licensed = TapTapLicense.getInstance()
							.checkLicense(service, true);
					Log.i("CheckLicenseManager", "receive broadcast receiver "
							+ licensed);

					if (licensed) {
						successLicensed.set(true);
						notifyLicenseResult(true, false);
					} else {
						successLicensed.set(false);
						notifyLicenseResult(false, false);
					}
					checkLock = false;
				}
			});

		}
	};

	private Application.ActivityLifecycleCallbacks activityLifeCallback = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Only the activity held by TapTapLicense triggers a check; other activities of the
			// app resuming are ignored.
			if (activity == TapTapLicense.getInstance().getActivity()) {

				if (activityResultStatus == ACTIVITY_RESULT_SENT) {
					return;
				} else if (activityResultStatus == ACTIVITY_RESULT_BACK) {
					// The single resume right after the check activity returns is skipped, because
					// onActivityResult has already handled that result.
					activityResultStatus = ACTIVITY_RESULT_NULL;
					return;
				}

				if (checkLock) {
					return;
				}
				checkLock = true;
				UIHelper.runAsyncThread(new Runnable() {
					@Override
					public void run() {
						boolean licensed = TapTapLicense.getInstance()
								.checkLicense(service, true);
						notifyLicenseResult(licensed, false);

						checkLock = false;
					}
				});

			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// do nothing
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			Log.i("CheckLicenseManager", "onActivityDestroyed");

			// Teardown on destroy happens only after a successful check; otherwise the callback
			// and receiver stay registered.
			if (successLicensed.get()) {
				finishService(activity);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// do nothing
		}

	};

	/**
	 * Registers the lifecycle callback at once, so TapTapLicense must already hold its activity;
	 * checks then start on the next resume or on startCheck.
	 */
	CheckLicenseManager(IabService service) {
		this.service = service;
		TapTapLicense.getInstance().getActivity().getApplication()
				.registerActivityLifecycleCallbacks(activityLifeCallback);

	}

	/**
	 * Runs the check that a resume of the game activity runs.
	 */
	void startCheck() {
		activityLifeCallback.onActivityResumed(TapTapLicense.getInstance().getActivity());
	}

	private void checkLicenseByIntent(Fragment fragment, Intent checkIntent) {
		// Set to SENT before the launch so the resume after the check activity does not start a
		// second check; set back to NULL if the launch throws.
		activityResultStatus = ACTIVITY_RESULT_SENT;
		Random random = new Random();
		secureRandomRequestCode = random.nextInt(1000);
		try {
			// Launched from the fragment, so Android delivers the result to that fragment's
			// onActivityResult.
			fragment.startActivityForResult(checkIntent,
					secureRandomRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
			activityResultStatus = ACTIVITY_RESULT_NULL;
		}
	}

	private void finishService(Activity sourceActivity) {
		Log.i("CheckLicenseManager", "finishService");
		// Destroying the service and removing the callback happen only for the TapTapLicense
		// activity, while the receiver is removed for any source activity.
		if (sourceActivity == TapTapLicense.getInstance().getActivity()) {
			if (service != null) {
				service.destroy();
			}
			sourceActivity
					.getApplication()
					.unregisterActivityLifecycleCallbacks(activityLifeCallback);
		}
		// The flag is cleared before unregistering, so a failed unregister is not tried again.
		if (hasBroadcastRegistered) {
			hasBroadcastRegistered = false;
			Log.i("CheckLicenseManager", "unregister receiver");
			try {
				sourceActivity.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Explicit intent aimed at the client's package when a service exists; the extras go to the
	 * client as they stand.
	 */
	private Intent getCheckIntent(Activity act) {
		Intent checkIntent = new Intent();
		checkIntent.setAction("com.play.taptap.billing.CheckLicenseAct");
		if (service != null) {
			checkIntent.setPackage(service.getPackageName());
		}
		checkIntent.putExtra("apiVersion", 3);
		checkIntent.putExtra("packageName", act.getPackageName());
		checkIntent.putExtra("wakeUp", 0);

		return checkIntent;
	}

	private void moveGameToFront() {

		// MOVE_TASK_WITH_HOME brings the game's task to the front with home behind it, taking the
		// user from the client back to the game.
		int gameTaskId = TapTapLicense.getInstance().getActivity().getTaskId();
		ActivityManager am = (ActivityManager) TapTapLicense.getInstance()
				.getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
		if (am != null) {
			am.moveTaskToFront(gameTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
		}

	}

	/**
	 * Central result handler, called from worker threads: it resets the activity-result state,
	 * records the outcome and posts UI work to the main handler. Only a result from the check
	 * activity (isNetworkCheck true) notifies TapTapLicense; a local pass just hides progress and
	 * refocuses the game.
	 */
	private void notifyLicenseResult(boolean licensed, boolean isNetworkCheck) {
		activityResultStatus = ACTIVITY_RESULT_NULL;
		successLicensed.set(licensed);
		if (licensed) {
			if (isNetworkCheck) {
				TapTapLicense.notifyLicenseSuccess("onsuccess");
			}

			UIHelper.sHandler.post(new Runnable() {

				@Override
				public void run() {
					hideProgress();
					moveGameToFront();
				}
			});

			// Runs on the calling thread right after posting, so teardown can happen before the
			// posted UI work does.
			finishService(TapTapLicense.getInstance().getActivity());

		} else {
			UIHelper.sHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent checkIntent = getCheckIntent(TapTapLicense
							.getInstance().getActivity());
					// queryIntentActivities shows whether the installed client exposes the check
					// activity; if it does not, the dialog sends the user to the client instead.
					List<ResolveInfo> list = TapTapLicense.getInstance()
							.getActivity().getPackageManager()
							.queryIntentActivities(checkIntent, 0);
					if (list != null && list.size() > 0) {
						checkLicenseByIntent(TapTapLicense.getInstance()
								.getFragment(), checkIntent);
					} else {
						// show no licensed dialog
						UIHelper.showNoLicensed(
								TapTapLicense.getInstance().getActivity(),
								new BaseDialogClickListener() {

									@Override
									public void onNoLicense(TapAlertDialog dialog) {
										dialog.dismiss();
										// show loading
										showLoading();

										service.openTapTap();
									}
								});
					}
				}
			});

		}
	}

	/**
	 * Exposes the request code of the latest checkLicenseByIntent launch, or 0 before any launch.
	 */
	int getRequestCode() {
		return secureRandomRequestCode;
	}

	void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Sets BACK first, so the next resume is skipped even when the request code does not match and
	 * the result is ignored.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("CheckLicenseManager", "onActivityResult");

		activityResultStatus = ACTIVITY_RESULT_BACK;
		hideProgress();
		if (requestCode == secureRandomRequestCode) {
			// response code 0 means licensed, 6 is the fallback when none is sent
			boolean licensed = resultCode == Activity.RESULT_OK && data != null
					&& data.getIntExtra(RESPONSE_CODE, 6) == 0;
			Activity sourceActivity = TapTapLicense.getInstance().getActivity();
			if (licensed) {
				// save record
				long data1 = Settings.getLicensedDate(TapTapLicense
						.getInstance().getActivity());
				// The first licensed date is written once; a later success writes the second date
				// only if it is still unset, so each date is written at most once.
				if (data1 == 0) {
					Settings.setLicensedDate(TapTapLicense.getInstance()
							.getActivity());
				} else {
					long data2 = Settings
							.getLicensedDateAfterFiveDays(TapTapLicense
									.getInstance().getActivity());
					if (data2 == 0) {
						Settings.setLicensedDateAfterFiveDays(TapTapLicense
								.getInstance().getActivity());
					}
				}

				notifyLicenseResult(true, true);

			} else {
				// A failed or cancelled check shows the no-license dialog directly instead of
				// checking again.
				UIHelper.showNoLicensed(sourceActivity,
						new BaseDialogClickListener() {

							@Override
							public void onNoLicense(TapAlertDialog dialog) {
								dialog.dismiss();
								// show loading
								showLoading();

								service.openTapTap();
							}
						});
			}
		}
	}

	/**
	 * Shows the checking dialog and registers the purchase receiver only once; it stays registered
	 * until finishService removes it.
	 */
	void showLoading() {
		Log.i("CheckLicenseManager", "showCheckingUI");

		progressDialog = UIHelper.showChecking(
				TapTapLicense.getInstance().getActivity(), null);

		if (!hasBroadcastRegistered) {
			hasBroadcastRegistered = true;
			Log.i("CheckLicenseManager", "register receiver");
			// the TapTap app sends the broadcast, so the receiver is exported (a flag apps targeting API 34 must pass)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				TapTapLicense.getInstance().getActivity()
						.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				TapTapLicense.getInstance().getActivity()
						.registerReceiver(mReceiver, filter);
			}
		}
	}

}
