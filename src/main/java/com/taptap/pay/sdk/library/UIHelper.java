/*
 * Gives the licence check a main-thread Handler, a single background thread for blocking work, and
 * two dialog builders whose views are made in code. The builders create views and show dialogs, so
 * they belong on the main thread.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The licence check's threads and dialogs. Texts are Chinese when the device language is Chinese,
 * else English.
 */
class UIHelper {

	static final Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * One worker thread: tasks queue and run one at a time in submission order, so two blocking
	 * queries never overlap.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	static void runAsyncThread(Runnable task) {
		EXECUTOR.execute(task);
	}

	/**
	 * Shows the no-licence dialog; its button calls {@code listener.onNoLicense}.
	 */
	static TapAlertDialog showNoLicensed(Activity activity,
			final TapAlertDialog.OnDialogClickListener listener) {
		LinearLayout content = column(activity);
		TextView title = text(activity, content, text("未获得授权", "Not licensed"));
		title.setTextSize(18);
		text(activity, content, text("请在 TapTap 中获取本游戏的授权",
				"Get a licence for this game in TapTap"));
		Button button = new Button(activity);
		button.setText(text("打开 TapTap", "Open TapTap"));
		content.addView(button);
		final TapAlertDialog dialog = new TapAlertDialog(activity, content);
		// The click only calls the listener; the dialog stays open until the listener dismisses
		// the instance it is handed.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNoLicense(dialog);
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the checking dialog, a progress bar with a text.
	 */
	static TapAlertDialog showChecking(Activity activity,
			TapAlertDialog.OnDialogClickListener listener) {
		LinearLayout content = column(activity);
		content.addView(new ProgressBar(activity));
		text(activity, content, text("正在验证授权…", "Checking licence…"));
		// No button is added, so this dialog stays until the caller dismisses the returned
		// instance.
		TapAlertDialog dialog = new TapAlertDialog(activity, content);
		dialog.show();
		return dialog;
	}

	private static LinearLayout column(Activity activity) {
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// 24 dp in pixels, truncated: density 2.0 gives 48, density 2.625 gives 63.
		int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);
		return content;
	}

	private static TextView text(Activity activity, LinearLayout parent, String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		parent.addView(view);
		return view;
	}

	private static String text(String chinese, String english) {
		// Only the language is compared, so zh_CN and zh_TW both get Chinese; the locale is read
		// again on every call.
		return "zh".equals(Locale.getDefault().getLanguage()) ? chinese : english;
	}
}
