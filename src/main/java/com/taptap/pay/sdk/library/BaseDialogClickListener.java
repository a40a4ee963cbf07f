/*
 * No-op implementation of every dialog callback, so a subclass overrides only the button it
 * handles, as onNoLicense elsewhere does.
 */
package com.taptap.pay.sdk.library;

class BaseDialogClickListener implements TapAlertDialog.OnDialogClickListener {

	@Override
	public void onOpenTapTapCN(TapAlertDialog dialog) {

	}

	@Override
	public void onOpenTapTapGlobal(TapAlertDialog dialog) {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onDownloadTapTap(TapAlertDialog dialog) {

	}

	@Override
	public void onNoLicense(TapAlertDialog dialog) {

	}

}
