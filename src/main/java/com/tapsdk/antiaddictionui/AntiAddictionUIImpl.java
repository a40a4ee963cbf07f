/*
 * Connects the anti-addiction core to its dialogs and to the game's callback. init sets the config
 * and the listener on AntiAddictionKit. startup then picks the user, fetches its real-name state
 * on an io thread and hands the answer to CheckUserAuthIdentifyCallback on the main thread. The
 * package-private methods show the reminders and the TapTap and form dialogs, fall back on the
 * kept state, or log the user in. Login, logout and limit events reach the game through
 * notifyGame, and ready tracks whether a user is logged in.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.skynet.AntiAddictionHttp;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.TapSDKHelper;
import com.tapsdk.antiaddictionui.widget.DialogAuthIdentifier;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.wrapper.TapPropertiesHolder;

import java.lang.ref.WeakReference;

import rx.schedulers.Schedulers;

/**
 * The anti-addiction UI: checks the user's real-name state at startup, leads an unverified user
 * through TapTap or the form, logs a verified one in, and shows the reminders.
 */
class AntiAddictionUIImpl implements IAntiAddictionUI {

    /**
     * Weak, so a kept reference never holds a finished activity; init and startup replace it, and
     * the time-limit and retry dialogs use whichever activity it still holds.
     */
    WeakReference<Activity> currentActivityWeakReference;

    private AntiAddictionUICallback callback;
    private AntiAddictionFunctionConfig functionConfig;
    private String clientId;
    private boolean initialized;
    /**
     * True after tryLoginAntiAddiction, and false again once the core reports a logout.
     */
    private boolean ready;
    private final IdentifyModel identifyModel = new IdentifyModel();

    @Override
    public void checkPayLimit(final Activity activity, long payment, final Callback<CheckPayResult> callback) {
        // With the limit off the core answers at once with status true, so no dialog opens.
        AntiAddictionKit.checkPayLimit(payment, new com.tapsdk.antiaddiction.Callback<CheckPayResult>() {
            @Override
            public void onSuccess(CheckPayResult result) {
                // A refused payment shows the reminder with the server's texts, and the result
                // still goes to the caller, who must act on status.
                if (!result.status) {
                    openReminderDialog(activity, null, DialogGameHealthReminder.TYPE_PAY_LIMIT, result.title, result.description, "", "", null);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    @Override
    public void init(Activity context, Config config, AntiAddictionUICallback callback) {
        this.callback = callback;
        this.functionConfig = config.functionConfig;
        this.clientId = config.clientId;
        currentActivityWeakReference = new WeakReference<>(context);
        // functionConfig and the weak activity are read when an event fires, not at this point.
        AntiAddictionKit.init(context, config.functionConfig, new AntiAddictionKit.Listener() {
            @Override
            public void onTimeLimit() {
                Activity activity = currentActivityWeakReference.get();
                // The switch-account text is given only when the config asks for it and an
                // activity is there to load it; otherwise it is an empty string.
                String negative = functionConfig.showSwitchAccount && activity != null
                        ? activity.getString(R.string.antiaddictionui_switch_account) : "";
                openReminderDialog(activity, null, DialogGameHealthReminder.TYPE_TIME_LIMIT, "", "", "", negative, new DialogGameHealthReminder.Callback() {
                    @Override
                    public void confirmNotice() {
                    }

                    @Override
                    public void switchAccount() {
                        notifyGame(AntiAddictionUICallback.SWITCH_ACCOUNT);
                    }
                });
                // Sent right after the dialog opens, not after the player closes it.
                notifyGame(AntiAddictionUICallback.TIME_LIMIT);
            }

            @Override
            public void onLogout() {
                // Cleared before the game hears LOGOUT, so isReady already returns false in its
                // handler.
                ready = false;
                notifyGame(AntiAddictionUICallback.LOGOUT);
            }
        });
        initialized = true;
    }

    @Override
    public void init(Activity activity, String clientId, AntiAddictionFunctionConfig config, AntiAddictionUICallback callback) {
        // Wraps clientId and config in a Config through Config.Builder.
        init(activity, new Config.Builder().withClientId(clientId).withFunctionConfig(config).build(), callback);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setRndEnvironment(String rndEnvironment) {
        AntiAddictionKit.setRndEnvironment(rndEnvironment);
    }

    @Override
    public void startup(Activity activity, String clientId) {
        // On this path, standalone fallback is not allowed.
        startup(activity, false, clientId);
    }

    /**
     * The user is the current user's objectId when there is a TapTap login, the same at every
     * sign-in of that account (the token's kid is new each time), else this device's id.
     */
    @Override
    public void startup(Activity activity, boolean standalone, String clientId) {
        // This clientId replaces the one given to init, both for the fetch and for the kept-state
        // key.
        this.clientId = clientId;
        currentActivityWeakReference = new WeakReference<>(activity);
        // Resets any standalone mode left from an earlier startup.
        AntiAddictionKit.allowStandalone(standalone);
        // Initialized before getUID is asked for the device id.
        GUIDHelper.INSTANCE.init(activity);
        String tapToken = TapSDKHelper.getTapTokenJSONStr();
        // A non-empty TapTap token means a TapTap login.
        boolean useTapLogin = !TextUtils.isEmpty(tapToken);
        String user = useTapLogin ? TapPropertiesHolder.INSTANCE.getProperty("objectId") : GUIDHelper.INSTANCE.getUID();
        checkUserAuthIdentify(activity, user, useTapLogin);
    }

    @Override
    public void submitPayResult(long payment, com.tapsdk.antiaddiction.Callback<SubmitPayResult> callback) {
        AntiAddictionKit.submitPayResult(payment, callback);
    }

    void checkUserAuthIdentify(Activity activity, String user, boolean useTapLogin) {
        // The fetch runs on an io thread; its answer, which IdentifyModel has stored on success,
        // or its error reaches CheckUserAuthIdentifyCallback on the main thread.
        AntiAddictionHttp.deliver(identifyModel.fetchIdentifyState(clientId, user), Schedulers.io(),
                new CheckUserAuthIdentifyCallback(this, user, useTapLogin, activity));
    }

    /**
     * Reminder 1004; its retry button runs the retry.
     */
    void showLoginFailAndTryAgain(Throwable e, String user, final Callback0 retry) {
        // e is not used; if openReminderDialog shows nothing, retry never runs.
        openReminderDialog(currentActivityWeakReference.get(), user, DialogGameHealthReminder.TYPE_LOGIN_FAILED, "", "", "", "", new DialogGameHealthReminder.Callback() {
            @Override
            public void confirmNotice() {
                retry.onResult();
            }
        });
    }

    /**
     * Standalone: goes on from the state the server last answered for the user.
     */
    void checkCacheAndLogin(Throwable e, Activity activity, String user, boolean useTapLogin) {
        // Feeds the kept state through the same callback that a server answer goes to;
        // AntiAddictionKit.cachedIdentifyState never returns null and gives an unverified state
        // the standalone token. e is not used.
        new CheckUserAuthIdentifyCallback(this, user, useTapLogin, activity).onSuccess(AntiAddictionKit.cachedIdentifyState(clientId, user));
    }

    void tryLoginAntiAddiction(String user, String token, int ageLimit) {
        // The core is logged in before ready is set and the game notified, so the game's
        // LOGIN_SUCCESS handler already reads the new token and age limit.
        AntiAddictionKit.login(user, token, ageLimit);
        ready = true;
        notifyGame(AntiAddictionUICallback.LOGIN_SUCCESS);
    }

    void openReminderDialog(Activity activity, String user, int type, String title, String content, String positive, String negative, DialogGameHealthReminder.Callback callback) {
        // An activity that isActivityNotAlive rejects gets no dialog, and the dialog callback then
        // never runs.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        DialogGameHealthReminder.getInstance(type, title, content, positive, negative, callback)
                .show(activity.getFragmentManager(), DialogGameHealthReminder.TAG);
    }

    /**
     * There is no TapTap sandbox here: the form.
     */
    void navigateToTapForSandboxCertification(Activity activity, String user) {
        navigateToAuthIdentifier(activity, user, false);
    }

    void navigateToTapTapFastCertification(Activity activity, String user) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // The game name shown is the app's label.
        String gameName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        DialogTapAuthorization.getInstance(clientId, gameName, user, realNameCallback(activity, user))
                .show(activity.getFragmentManager(), DialogTapAuthorization.TAG);
    }

    void navigateToAuthIdentifier(Activity activity, String user, boolean hasAuthRecord) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        DialogAuthIdentifier.getInstance(clientId, user, hasAuthRecord, realNameCallback(activity, user))
                .show(activity.getFragmentManager(), DialogAuthIdentifier.TAG);
    }

    /**
     * Shared by the TapTap and form dialogs, so both end in the same login, stop, review or form
     * steps.
     */
    private DialogTapAuthorization.AuthorizationCallback realNameCallback(final Activity activity, final String user) {
        return new DialogTapAuthorization.AuthorizationCallback() {
            @Override
            public void onCloseRealName() {
                notifyGame(AntiAddictionUICallback.REAL_NAME_STOP);
            }

            @Override
            public void onRealNameSuccess(IdentifyState identifyState) {
                // Logs in with the token and age limit from the state the dialog received.
                tryLoginAntiAddiction(user, identifyState.antiAddictionToken, identifyState.ageLimit);
            }

            @Override
            public void navigateToUnderReview() {
                openReminderDialog(activity, user, DialogGameHealthReminder.TYPE_UNDER_REVIEW, "", "", "", "", null);
            }

            @Override
            public void navigateToRealName() {
                // Always opens the form with hasAuthRecord false.
                navigateToAuthIdentifier(activity, user, false);
            }
        };
    }

    private void notifyGame(int code) {
        // Before init, callback is null and events are dropped; extras is always null.
        if (callback != null) {
            callback.onCallback(code, null);
        }
    }
}
