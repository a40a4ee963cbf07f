/*
 * Robolectric tests check that TapTapLicense.init, run on a bare activity, puts up a
 * non-cancelable dialog when no licence is granted and never calls its success callback. settle()
 * queues a task on UIHelper's async thread and waits up to five seconds for it to run, then drains
 * the main looper so that posted UI work such as the dialog has happened. The first test covers
 * the case where no TapTap licence activity resolves: it follows the dialog button to a deep link
 * and checks that a purchase broadcast leads to a second refusal. The second test registers the
 * check activity, so init starts it for a result, and feeds back the answer of LicenseService's
 * own activity.
 */
package com.taptap.pay.sdk.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.taptap.app.LicenseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TapTapLicenseTest {
	/**
	 * Counts calls of the success callback given to init; every test expects it to stay at 0.
	 */
	private final AtomicInteger successes = new AtomicInteger();
	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The latch only counts down once the async thread has run the task, so a false await result
	 * means that thread was stuck for five seconds.
	 */
	private void settle() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		UIHelper.runAsyncThread(latch::countDown);
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails unless the latest dialog is showing and cannot be cancelled, then takes the last child
	 * of the first view under android.R.id.content as the button.
	 */
	private Button shownNoLicenceButton() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void gameStaysBehindNoLicenceDialogAndRecheckAfterPurchaseRefusesAgain() throws Exception {
		TapTapLicense.init(game, successes::incrementAndGet);
		settle();

		// The click must launch the deep link while the dialog stays up behind it.
		shownNoLicenceButton().performClick();
		Intent deepLink = shadowOf(game).getNextStartedActivity();
		assertEquals("taptap://taptap.com/app?identifier=" + game.getPackageName() + "&license=yes",
				deepLink.getDataString());
		assertEquals("com.taptap", deepLink.getPackage());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Idling the looper delivers the broadcast to whatever receiver init registered, and
		// settle then waits for the recheck it starts.
		game.sendBroadcast(new Intent("com.taptap.vending.billing.PURCHASES_UPDATED"));
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		// The recheck after the broadcast must bring the refusal dialog back, still without a
		// success call.
		shownNoLicenceButton();
		assertEquals(0, successes.get());
	}

	@Test
	public void checkLicenseActOfTapTapAnswersWithoutLicence() throws Exception {
		Intent check = new Intent("com.play.taptap.billing.CheckLicenseAct").setPackage("com.taptap");
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = "com.taptap";
		resolveInfo.activityInfo.name = "CheckLicenseAct";
		// Without this entry the check intent resolves to nothing, which is the path the first
		// test takes.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(check, resolveInfo);

		TapTapLicense.init(game, successes::incrementAndGet);
		settle();
		Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
		// init must send apiVersion 3 and the game's own package name to the check activity.
		assertEquals(3, sent.getIntExtra("apiVersion", 0));
		assertEquals(game.getPackageName(), sent.getStringExtra("packageName"));

		// Runs LicenseService.CheckLicenseAct on a copy of the sent intent, then hands its result
		// code and result intent back to the game as the reply to that request.
		Activity taptap = Robolectric.buildActivity(LicenseService.CheckLicenseAct.class, new Intent(sent)).setup().get();
		shadowOf(game).receiveResult(sent, shadowOf(taptap).getResultCode(), shadowOf(taptap).getResultIntent());
		shownNoLicenceButton();
		assertEquals(0, successes.get());
	}
}
