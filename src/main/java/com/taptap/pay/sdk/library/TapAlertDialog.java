/*
 * A titleless, non-cancelable dialog around a view built elsewhere, plus the listener its buttons
 * report to. The listener methods that receive the dialog leave dismissing it to the listener.
 */
package com.taptap.pay.sdk.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * The licence check's dialogs, non-cancelable; {@link UIHelper} builds their views in code.
 */
class TapAlertDialog extends Dialog {

	/**
	 * The buttons of the licence dialogs.
	 */
	public interface OnDialogClickListener {

		void onOpenTapTapCN(TapAlertDialog dialog);

		void onOpenTapTapGlobal(TapAlertDialog dialog);

		void onCancel();

		void onDownloadTapTap(TapAlertDialog dialog);

		void onNoLicense(TapAlertDialog dialog);
	}

	TapAlertDialog(Context context, View content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		// Back presses and outside touches do nothing here; only dismiss closes it.
		setCancelable(false);
	}
}
