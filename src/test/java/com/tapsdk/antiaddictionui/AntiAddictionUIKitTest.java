/*
 * Robolectric tests that drive AntiAddictionUIKit end to end against LocalServer, which serves
 * identity, play-time and payment endpoints from in-memory records seeded in setUp. A typical test
 * first registers an identity for this device with submit, then calls startup and waits on
 * dialogs, callback codes or results, and moves play time forward by advancing the main looper's
 * clock. The codes list is the state every test reads: the init callback appends each code in
 * arrival order. tearDown exits the kit, logs out and stops the server, so no user or record
 * carries into the next test.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddictionui.widget.DialogAuthIdentifier;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.signin.TapTapSignIn;
import com.tds.common.entities.TapConfig;
import com.tds.common.utils.GUIDHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.AntiAddictionEndpoints;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionUIKitTest {
    private static final String CLIENT_ID = "anti-client";
    /**
     * Each entry is a name followed by an ID number, passed in that order to addPerson and submit.
     */
    private static final String[] ADULT = {"Li Lei", "110101199001011234"};
    private static final String[] MINOR = {"Han Meimei", "110101201501011234"};
    private static final String[] PENDING = {"Wang Fang", "110101200001011234"};

    /**
     * One server per test instance; setUp seeds it and tearDown shuts it down.
     */
    private final LocalServer server = new LocalServer();
    /**
     * Callback codes in arrival order; several tests assert exact positions or the whole list.
     */
    private final List<Integer> codes = new ArrayList<>();
    private AntiAddictionEndpoints endpoints;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.serve("anti-addiction.example").serve("taptap-open-api.example");
        endpoints = server.antiAddiction;
        // The third argument is what getAgeRange later reports for that person, e.g. 30 for ADULT.
        // The last marks a record whose submission returns an empty token and is shown as under
        // review.
        endpoints.addPerson(ADULT[0], ADULT[1], 30, false);
        endpoints.addPerson(MINOR[0], MINOR[1], 10, false);
        endpoints.addPerson(PENDING[0], PENDING[1], 24, true);
        // setup() takes the activity to resumed so dialog fragments can be added to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AntiAddictionUIKit.init(activity, new Config.Builder().withClientId(CLIENT_ID).build(), (code, extras) -> codes.add(code));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes init, the login and the server in turn, so the next test starts with none of
        // them.
        AntiAddictionUIKit.exit();
        TDSUser.logOut();
        server.shutdown();
    }

    @Test
    public void initWithClientIdAndFunctionConfig() {
        // Init with only a client id and a function config; without startup there is no token yet,
        // so currentToken is the empty string.
        AntiAddictionUIKit.init(activity, CLIENT_ID, new AntiAddictionFunctionConfig.Builder().build(), (code, extras) -> codes.add(code));
        assertTrue(AntiAddictionUIKit.isInitialized());
        assertEquals("", AntiAddictionUIKit.currentToken());
    }

    @Test
    public void startupOfVerifiedUserLogsIn() {
        // submit registers ADULT for this device's UID first, so startup finds a verified user and
        // logs in with the same token.
        String token = submit(ADULT);
        startupAndLogin();
        assertEquals(token, AntiAddictionUIKit.currentToken());
        assertEquals(30, AntiAddictionUIKit.getAgeRange());
    }

    @Test
    public void unverifiedUserWithoutTapTapLoginVerifiesThroughTheForm() {
        AntiAddictionUIKit.startup(activity, CLIENT_ID);
        DialogFragment form = await(DialogAuthIdentifier.TAG);
        // A device with no earlier submission sees the first-time hint.
        assertEquals(activity.getString(R.string.antiaddictionui_identify_hint_first), text(form, R.id.tv_identify_hint));

        // An identity the server doesn't know is refused: a failure toast appears and the form
        // stays open for another try.
        fillAndSubmit(form, "Nobody", "000");
        waitFor(() -> activity.getString(R.string.antiaddictionui_identify_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isAdded());

        fillAndSubmit(form, ADULT[0], ADULT[1]);
        // A known identity closes the form and logs in; the age limit comes from the seeded 30.
        waitFor(() -> codes.contains(AntiAddictionUICallback.LOGIN_SUCCESS));
        assertFalse(form.isAdded());
        assertEquals(30, AntiAddictionUIKit.currentUserAgeLimit());
    }

    @Test
    public void unverifiedTapTapUserVerifiesWithTheTapTapRealNameRecord() {
        endpoints.setTapTapRealName("open-1", ADULT[0], ADULT[1]);
        // The open id has a linked real-name record, so agreeing to authorization logs in without
        // the form, and LOGIN_SUCCESS is the only code.
        DialogFragment authorization = startupAfterTapTapLoginAndAgree("open-1");
        waitFor(() -> codes.contains(AntiAddictionUICallback.LOGIN_SUCCESS));
        assertFalse(authorization.isAdded());
        assertEquals(30, AntiAddictionUIKit.getAgeRange());
        assertEquals(1, codes.size());
    }

    @Test
    public void tapTapAccountKeepsItsPlayTimeAndPaymentsAcrossSignIns() {
        endpoints.setTapTapRealName("open-3", MINOR[0], MINOR[1]);
        // Worked numbers: 100 s of daily time and a 1000 monthly cap. The first session uses all
        // 100 s and pays 1000, so after signing in again with the same open id, entering the game
        // gives TIME_LIMIT at once, 0 s remain, and even a payment of 1 is refused.
        endpoints.minorDailySeconds = 100;
        endpoints.minorMonthlyPaymentCap = 1000;
        startupAfterTapTapLoginAndAgree("open-3");
        waitFor(() -> codes.contains(AntiAddictionUICallback.LOGIN_SUCCESS));
        AntiAddictionUIKit.enterGame();
        waitFor(() -> AntiAddictionUIKit.getRemainingTime() == 100);
        // idleFor advances the main looper's clock by 100 s and runs the countdown tasks due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        Results<SubmitPayResult> submitted = new Results<>();
        AntiAddictionUIKit.submitPayResult(1000, submitted);
        waitFor(() -> !submitted.isEmpty());
        // Ends the first session fully; codes is cleared so the waits below see only the second
        // session's codes.
        AntiAddictionUIKit.exit();
        TDSUser.logOut();
        codes.clear();

        tapTapLogin("open-3");
        startupAndLogin();
        // The account is already authorized, so no authorization dialog appears on the second
        // startup.
        assertNull(activity.getFragmentManager().findFragmentByTag(DialogTapAuthorization.TAG));
        AntiAddictionUIKit.enterGame();
        waitFor(() -> codes.contains(AntiAddictionUICallback.TIME_LIMIT));
        assertEquals(0, AntiAddictionUIKit.getRemainingTime());
        assertFalse(checkPay(1).status);
    }

    @Test
    public void tapTapAccountWithoutRealNameRecordGoesOnToTheForm() {
        // open-2 has no linked record, so the identity form follows authorization.
        startupAfterTapTapLoginAndAgree("open-2");
        DialogFragment form = await(DialogAuthIdentifier.TAG);
        fillAndSubmit(form, ADULT[0], ADULT[1]);
        waitFor(() -> codes.contains(AntiAddictionUICallback.LOGIN_SUCCESS));
    }

    @Test
    public void formClosedStopsRealName() {
        // A failed submission beforehand changes the form's hint to the retry wording.
        submit(new String[]{"Nobody", "000"});
        AntiAddictionUIKit.startup(activity, CLIENT_ID);
        DialogFragment form = await(DialogAuthIdentifier.TAG);
        assertEquals(activity.getString(R.string.antiaddictionui_identify_hint_again), text(form, R.id.tv_identify_hint));
        // Closing the form stops the real-name check and makes REAL_NAME_STOP the first code.
        form.getDialog().findViewById(R.id.iv_close).performClick();
        assertEquals(AntiAddictionUICallback.REAL_NAME_STOP, (int) codes.get(0));
    }

    @Test
    public void startupOfUserUnderReviewShowsTheReminderOnly() {
        // A pending record yields an empty token; startup shows the under-review reminder, sends
        // no code and leaves no play time.
        assertEquals("", submit(PENDING));
        AntiAddictionUIKit.startup(activity, CLIENT_ID);
        DialogFragment reminder = await(DialogGameHealthReminder.TAG);
        assertEquals(activity.getString(R.string.antiaddictionui_under_review_title), text(reminder, R.id.tv_reminder_title));
        assertTrue(codes.isEmpty());
        AntiAddictionUIKit.enterGame();
        assertEquals(0, AntiAddictionUIKit.getRemainingTime());
    }

    @Test
    public void playTimeCountsDownToTheLimitReminder() {
        // Worked countdown: 90 s of daily time is reported as 2 minutes, so minutes round up;
        // after 60 s, 30 s and 1 minute are left.
        endpoints.minorDailySeconds = 90;
        submit(MINOR);
        startupAndLogin();
        AntiAddictionUIKit.enterGame();
        waitFor(() -> AntiAddictionUIKit.getRemainingTime() == 90);
        assertEquals(2, AntiAddictionUIKit.getRemainingTimeInMinutes());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(30, AntiAddictionUIKit.getRemainingTime());
        assertEquals(1, AntiAddictionUIKit.getRemainingTimeInMinutes());
        // leaveGame stops the countdown, so another 60 s of clock time still leaves 30 s.
        AntiAddictionUIKit.leaveGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(30, AntiAddictionUIKit.getRemainingTime());

        // Raising the daily limit to 100 s on the server shows that the 60 s already played is
        // kept there: re-entering reports 100 - 60 = 40 s, and 40 s more ends in TIME_LIMIT with
        // the reminder shown and 0 left.
        endpoints.minorDailySeconds = 100;
        AntiAddictionUIKit.enterGame();
        waitFor(() -> AntiAddictionUIKit.getRemainingTime() == 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(AntiAddictionUICallback.TIME_LIMIT, (int) codes.get(codes.size() - 1));
        assertEquals(activity.getString(R.string.antiaddictionui_time_limit_title), text(await(DialogGameHealthReminder.TAG), R.id.tv_reminder_title));
        assertEquals(0, AntiAddictionUIKit.getRemainingTime());
    }

    @Test
    public void timeLimitWithSwitchAccountAndNoTimeLeftAtEntry() {
        // With showSwitchAccount on and 0 s of daily time, enterGame raises TIME_LIMIT at once,
        // and the reminder's negative button then gives SWITCH_ACCOUNT.
        AntiAddictionUIKit.init(activity, CLIENT_ID, new AntiAddictionFunctionConfig.Builder().showSwitchAccount(true).build(), (code, extras) -> codes.add(code));
        endpoints.minorDailySeconds = 0;
        submit(MINOR);
        startupAndLogin();
        AntiAddictionUIKit.enterGame();
        DialogFragment reminder = await(DialogGameHealthReminder.TAG);
        reminder.getDialog().findViewById(R.id.tv_reminder_negative).performClick();
        assertEquals(List.of(AntiAddictionUICallback.LOGIN_SUCCESS, AntiAddictionUICallback.TIME_LIMIT, AntiAddictionUICallback.SWITCH_ACCOUNT), codes);
    }

    @Test
    public void timeLeftIsUnlimitedWithTheTimeLimitOff() {
        // With the online time limit off, even a minor gets -1, the same no-limit value the adult
        // test below waits for.
        AntiAddictionUIKit.init(activity, CLIENT_ID, new AntiAddictionFunctionConfig.Builder().enableOnLineTimeLimit(false).build(), (code, extras) -> codes.add(code));
        submit(MINOR);
        startupAndLogin();
        AntiAddictionUIKit.enterGame();
        assertEquals(-1, AntiAddictionUIKit.getRemainingTime());
    }

    @Test
    public void adultHasNoTimeLimit() {
        submit(ADULT);
        startupAndLogin();
        AntiAddictionUIKit.enterGame();
        waitFor(() -> AntiAddictionUIKit.getRemainingTime() == -1);
    }

    @Test
    public void payCheckAllowsAndRefusesAndSubmitCountsTowardsTheMonth() {
        // Caps of 100 per payment and 150 per month: 100 passes, and 101 fails with a reminder
        // titled from the result. After submitting 100, another 100 would bring the month to 200
        // and is refused.
        endpoints.minorSinglePaymentCap = 100;
        endpoints.minorMonthlyPaymentCap = 150;
        submit(MINOR);
        startupAndLogin();
        assertTrue(checkPay(100).status);
        CheckPayResult overSingle = checkPay(101);
        assertFalse(overSingle.status);
        assertEquals(overSingle.title, text(await(DialogGameHealthReminder.TAG), R.id.tv_reminder_title));

        Results<SubmitPayResult> submitted = new Results<>();
        AntiAddictionUIKit.submitPayResult(100, submitted);
        waitFor(() -> !submitted.isEmpty());
        // Results holds either the success value or the Throwable, so the type shows which
        // callback ran.
        assertTrue(submitted.get(0) instanceof SubmitPayResult);
        assertFalse(checkPay(100).status);
    }

    @Test
    public void payCheckBeforeLoginIsRefusedAndSubmitFails() {
        // Without startup there is no token, so the check is refused and the server rejects the
        // submission with "unknown token".
        assertFalse(checkPay(1).status);
        Results<SubmitPayResult> submitted = new Results<>();
        AntiAddictionUIKit.submitPayResult(1, submitted);
        waitFor(() -> !submitted.isEmpty());
        assertEquals("unknown token", ((Throwable) submitted.get(0)).getMessage());
    }

    @Test
    public void logoutClearsTheUserAndStopsPlayTime() {
        submit(MINOR);
        startupAndLogin();
        AntiAddictionUIKit.enterGame();
        waitFor(() -> AntiAddictionUIKit.getRemainingTime() > 0);
        AntiAddictionUIKit.logout();
        // LOGOUT follows LOGIN_SUCCESS, and the token, age range and remaining time are all reset.
        assertEquals(AntiAddictionUICallback.LOGOUT, (int) codes.get(1));
        assertEquals("", AntiAddictionUIKit.currentToken());
        assertEquals(-1, AntiAddictionUIKit.getAgeRange());
        assertEquals(0, AntiAddictionUIKit.getRemainingTime());
        // After logout, enterGame starts nothing: two hours of clock time add no code.
        AntiAddictionUIKit.enterGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertEquals(2, codes.size());
    }

    @Test
    public void unreachableServerOffersRetryOrStandaloneLoginFromTheKeptState() throws Exception {
        String token = submit(ADULT);
        // The server stops after issuing the token, so startup has only the kit's kept state to
        // work from.
        server.shutdown();
        AntiAddictionUIKit.startup(activity, CLIENT_ID);
        DialogFragment reminder = await(DialogGameHealthReminder.TAG);
        // With the server unreachable, the reminder offers a retry and the kit stays out of
        // standalone mode.
        assertEquals(activity.getString(R.string.antiaddictionui_retry), text(reminder, R.id.tv_reminder_positive));
        assertFalse(AntiAddictionKit.isStandalone());

        // The overload with true accepts standalone mode and logs in from the kept state with the
        // earlier token.
        AntiAddictionUIKit.startup(activity, true, CLIENT_ID);
        waitFor(() -> codes.contains(AntiAddictionUICallback.LOGIN_SUCCESS));
        assertTrue(AntiAddictionKit.isStandalone());
        assertEquals(token, AntiAddictionUIKit.currentToken());
    }

    @Test
    public void unityPluginCallsReachUnitySendMessage() {
        NativeAntiAddictionUIKitPlugin plugin = new NativeAntiAddictionUIKitPlugin();
        // Drives the plugin entry points; their results appear in the log under the UnityPlayer
        // tag, which unityMessage reads.
        plugin.initSDK(activity, CLIENT_ID, true, true, false);
        submit(ADULT);
        plugin.startup(activity, false, CLIENT_ID);
        waitFor(() -> unityMessage("HandleAntiAddictionCallbackMsg") != null);
        assertEquals("PluginBridge.HandleAntiAddictionCallbackMsg({\"code\":100})", unityMessage("HandleAntiAddictionCallbackMsg"));
        assertEquals(30, plugin.getCurrentUserAgeLimit());
        assertEquals(0, plugin.isStandalone());

        plugin.checkPayLimit(activity, 100);
        plugin.submitPayResult(100);
        waitFor(() -> unityMessage("HandleSubmitPayResult") != null && unityMessage("HandleCheckPayLimit") != null);
        // An allowed payment is reported as status 1 with null title and description, and submit
        // reports with no argument.
        assertEquals("PluginBridge.HandleCheckPayLimit({\"status\":1,\"title\":null,\"description\":null})", unityMessage("HandleCheckPayLimit"));
        assertEquals("PluginBridge.HandleSubmitPayResult()", unityMessage("HandleSubmitPayResult"));
    }

    /**
     * Scans the whole log so the latest matching message wins; returns null until one is logged.
     */
    private static String unityMessage(String method) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("PluginBridge." + method + "(")) {
                found = item.msg;
            }
        }
        return found;
    }

    /**
     * Submits the person's name and ID number for this device's user as the form does; the token.
     */
    private static String submit(String[] person) {
        // toBlocking().single() waits on this thread for the server's answer and fails unless
        // exactly one result arrives.
        return new IdentifyModel().identifyUserManually(CLIENT_ID, GUIDHelper.INSTANCE.getUID(), person[0], person[1])
                .toBlocking().single().antiAddictionToken;
    }

    private DialogFragment startupAfterTapTapLoginAndAgree(String openId) {
        // Signs in first so startup sees a logged-in account and asks for authorization. Agreeing
        // starts a second pending sign-in, which acceptPending completes, returning true only if
        // one was pending.
        tapTapLogin(openId);
        AntiAddictionUIKit.startup(activity, CLIENT_ID);
        DialogFragment authorization = await(DialogTapAuthorization.TAG);
        authorization.getDialog().findViewById(R.id.tv_agree_use_button).performClick();
        assertTrue(TapTapSignIn.acceptPending(openId, "Player", "avatar"));
        return authorization;
    }

    private void tapTapLogin(String openId) {
        // TapBootstrap needs init before loginWithTapTap; the empty callbacks ignore the outcome,
        // which acceptPending then settles for the given open id.
        TapBootstrap.init(activity, new TapConfig.Builder().withAppContext(activity).withClientId(CLIENT_ID).build());
        TapBootstrap.loginWithTapTap(activity, new com.tapsdk.bootstrap.Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser user) {
            }

            @Override
            public void onFail(TapError error) {
            }
        });
        TapTapSignIn.acceptPending(openId, "Player", "avatar");
    }

    private void startupAndLogin() {
        AntiAddictionUIKit.startup(activity, CLIENT_ID);
        waitFor(() -> codes.contains(AntiAddictionUICallback.LOGIN_SUCCESS));
    }

    /**
     * Waits for the first result and casts it; an error result fails the cast and so fails the
     * test.
     */
    private CheckPayResult checkPay(long amount) {
        Results<CheckPayResult> results = new Results<>();
        AntiAddictionUIKit.checkPayLimit(activity, amount, results);
        waitFor(() -> !results.isEmpty());
        return (CheckPayResult) results.get(0);
    }

    /**
     * Collects what either module's callback receives.
     */
    private static class Results<T> extends ArrayList<Object> implements Callback<T>, com.tapsdk.antiaddiction.Callback<T> {
        /**
         * Successes and Throwables go into the one list in arrival order.
         */
        @Override
        public void onSuccess(T result) {
            add(result);
        }

        @Override
        public void onError(Throwable t) {
            add(t);
        }
    }

    private void fillAndSubmit(DialogFragment form, String name, String idCard) {
        ((EditText) form.getDialog().findViewById(R.id.et_real_name)).setText(name);
        ((EditText) form.getDialog().findViewById(R.id.et_id_card)).setText(idCard);
        form.getDialog().findViewById(R.id.tv_submit_button).performClick();
    }

    private static String text(DialogFragment dialog, int viewId) {
        return ((TextView) dialog.getDialog().findViewById(viewId)).getText().toString();
    }

    private DialogFragment await(String tag) {
        // Waits for the dialog too, because the fragment can be found before its dialog exists,
        // when getDialog would still be null.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 3000 rounds of 10 ms, about 30 s. Each round runs the main looper tasks already
        // due without moving its clock, then sleeps so the server and background threads can
        // progress.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met");
    }
}
