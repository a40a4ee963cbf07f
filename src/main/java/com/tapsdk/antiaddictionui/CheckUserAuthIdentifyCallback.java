/*
 * Receives the result of the identity check for one user and picks the next step of the login
 * flow. On success, state 0 logs the user in with the returned token and age limit, and state 1
 * shows an under-review reminder. Any other state sends the user to certification, with the route
 * chosen by sandbox support, Tap login and the token, or by an existing auth record. On error it
 * asks the core kit whether standalone mode can start, then either falls back to cached login or
 * offers a retry. Dialogs and navigation use the activity in the impl's shared weak reference,
 * which is read each time it is needed.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;

class CheckUserAuthIdentifyCallback implements com.tapsdk.antiaddiction.Callback<IdentifyState> {

    private final AntiAddictionUIImpl impl;
    private final String userIdentifier;
    private final boolean useTapLogin;
    /**
     * Only the cached-login fallback uses this captured activity; every other step uses the impl's
     * current activity.
     */
    private final Activity activity;

    CheckUserAuthIdentifyCallback(AntiAddictionUIImpl impl, String userIdentifier, boolean useTapLogin, Activity activity) {
        this.impl = impl;
        this.userIdentifier = userIdentifier;
        this.useTapLogin = useTapLogin;
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        AntiAddictionLogger.e("checkUserAuthIdentify: onError:" + e.getMessage());
        // Without a current activity no dialog can be shown, so the error ends here after logging.
        if (impl.currentActivityWeakReference == null) {
            return;
        }

        // A finishing or destroyed activity also stops the fallback.
        if (ActivityUtils.isActivityNotAlive(impl.currentActivityWeakReference.get())) {
            return;
        }
        AntiAddictionKit.checkIfStartStandAloneMode(new com.tapsdk.antiaddiction.Callback<Boolean>() {
            @Override
            public void onError(Throwable e) {
                // The retry reads the current activity when it runs, not when the failure
                // happened, so it follows activity changes.
                Callback0 retry = new Callback0() {
                    @Override
                    public void onResult() {
                        impl.checkUserAuthIdentify(impl.currentActivityWeakReference.get(), userIdentifier, useTapLogin);

                    }
                };
                impl.showLoginFailAndTryAgain(e, userIdentifier, retry);
            }

            @Override
            public void onSuccess(Boolean b) {
                // Passes the original identity-check error, not the standalone flag, which is
                // ignored here.
                impl.checkCacheAndLogin(e, activity, userIdentifier, useTapLogin);
            }
        });
    }

    @Override
    public void onSuccess(IdentifyState identifyState) {
        // State 0: login goes ahead with the token and age limit returned by the check.
        if (identifyState.identifyState == 0) {
            impl.tryLoginAntiAddiction(userIdentifier, identifyState.antiAddictionToken, identifyState.ageLimit);
        } else if (identifyState.identifyState == 1) {
            if (impl.currentActivityWeakReference == null) {
                return;
            }
            // The empty strings and no-op actions make this dialog a notice only; closing it does
            // not move the flow on.
            impl.openReminderDialog(impl.currentActivityWeakReference.get(), userIdentifier, DialogGameHealthReminder.TYPE_UNDER_REVIEW, "", "", "", "", new DialogGameHealthReminder.Callback() {
                @Override
                public void confirmNotice() {
                    //noop
                }

                @Override
                public void enterGame() {
                    //noop
                }

                @Override
                public void navigateToRealName() {
                    //noop
                }
            });
        } else {
            //未实名跳转
            if (!identifyState.hasAuthRecord) {
                // The routes below all need a current activity; if there is none, nothing happens.
                if (impl.currentActivityWeakReference == null) {
                    return;
                }

                // Sandbox certification is used only when the game runs in the Tap sandbox and Tap
                // reports identity support.
                if (TapTapModel.isRunInTapSandboxAndProcessMatchCore() && TapTapModel.checkTapSupportIdentity(impl.currentActivityWeakReference.get())) {
                    AntiAddictionLogger.d(" game running in sandbox and identity enable");
                    //实名
                    impl.navigateToTapForSandboxCertification(impl.currentActivityWeakReference.get(), userIdentifier);
                } else {
                    //非沙盒环境跳转认证

                    if (useTapLogin && !identifyState.antiAddictionToken.equals(AntiAddictionKit.STANDALONE_TOKEN)) {
                        //taptap情况下
                        impl.navigateToTapTapFastCertification(impl.currentActivityWeakReference.get(), userIdentifier);
                    } else {
                        // false marks a user with no earlier auth record.
                        impl.navigateToAuthIdentifier(impl.currentActivityWeakReference.get(), userIdentifier, false);
                    }
                }

            } else {
                // A user with an earlier auth record goes to the same form with true.
                impl.navigateToAuthIdentifier(impl.currentActivityWeakReference.get(), userIdentifier, true);
            }
        }
    }
}
