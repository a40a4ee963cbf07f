/*
 * Starts the SDK in a fixed order: common setup, then registration of every module ISC service
 * whose class can be loaded by name, then each present module's ISC "init" call with the arguments
 * that module takes. The achievement and payment modules get providers that read
 * TDSUser.currentUser() on every call, so they follow later logins and logouts. TapTap login
 * chains the authorization flow into TDSUser.logInWithTapTap and turns every outcome into a
 * TapError for the callback.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.bootstrap.utils.BootstrapLogger;
import com.tds.common.TapCommon;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.oauth.AuthorizeModel;
import com.tds.common.oauth.exception.AuthorizeException;
import com.tds.common.utils.GUIDHelper;

import java.util.HashMap;
import java.util.Map;

import cn.leancloud.LCException;
import rx.Observable;

/**
 * Starts the SDK and joins the modules in the build through their ISC services; logs in with TapTap.
 */
class TapBootstrapImpl implements ITapBootstrap {

    /**
     * These are the error codes given to callbacks. A failed server login passes on the
     * LCException code instead of ERROR_AUTHORIZE.
     */
    static final int ERROR_LOGIN_CANCEL = 1;
    static final int ERROR_AUTHORIZE = 2;

    /**
     * The modules' ISC services; those of modules not in the build are skipped.
     */
    private static final String[] MODULE_SERVICES = {
            "com.tapsdk.friends.IscTapFriendsService",
            "com.tapsdk.payment.IscTapPaymentService",
            "com.tapsdk.moment.IscTapMomentService",
            "com.tds.achievement.IscTapAchievementService"
    };

    /**
     * Set only at the end of init, after every module init has returned. It is volatile so that
     * other threads see the change.
     */
    private volatile boolean initialized;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void init(Activity activity, TapConfig config) {
        // Common setup runs first, before any module service is registered or initialised.
        TapCommon.init(config);
        GUIDHelper.INSTANCE.init(activity);
        for (String serviceName : MODULE_SERVICES) {
            try {
                // The class is loaded by name, so a module left out of the build is only logged
                // and then skipped.
                IscServiceManager.register(Class.forName(serviceName));
            } catch (ClassNotFoundException e) {
                BootstrapLogger.i(serviceName + " is not in the build");
            }
        }
        IscServiceManager.register(IscTapLoginService.class);

        // A module is initialised only if its service was registered above; callInit skips modules
        // that are absent.
        callInit("TapFriends", activity, config);
        // The moment module gets the client id, and true when regionType is 0.
        callInit("TapMoment", activity, config.clientId, config.regionType == 0);
        callInit("TapAchievement", activity, config, new TapAccountProvider() {
            @Override
            public AccessToken getAccessToken() {
                TDSUser user = TDSUser.currentUser();
                // The achievement token wraps the session token, not the TapTap token. It is null
                // while nobody is logged in.
                return user == null ? null : new AccessToken(user.getSessionToken());
            }

            @Override
            public Observable<Map<String, String>> getUserInfo() {
                TDSUser user = TDSUser.currentUser();
                Map<String, String> result = new HashMap<>(1);
                // user_id maps to null when nobody is logged in.
                result.put("user_id", user == null ? null : user.getObjectId());
                return Observable.just(result);
            }
        });
        callInit("TapPayment", activity.getApplication(), config, new TDSUserProvider() {
            @Override
            public String getSessionToken() {
                TDSUser user = TDSUser.currentUser();
                return user == null ? null : user.getSessionToken();
            }
        });
        initialized = true;
        BootstrapLogger.i("init done");
    }

    /**
     * Calls the module's ISC "init" when the module is in the build.
     */
    private static void callInit(String service, Object... args) {
        // A service that is absent from the build is skipped without logging.
        if (!IscServiceManager.hasService(service)) {
            return;
        }
        try {
            IscServiceManager.service(service).method("init").call(args);
        } catch (IscException e) {
            // A failing module init is only logged, so init goes on with the other modules and
            // still sets initialized.
            BootstrapLogger.e(e);
        }
    }

    @Override
    public void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions) {
        AuthorizeModel.authorize(activity, permissions, new AuthorizeModel.AuthorizationCallback() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // The server login runs only after authorization succeeds, and its success goes
                // straight to the caller's callback.
                TDSUser.logInWithTapTap(accessToken).subscribe(callback::onSuccess, e -> {
                    BootstrapLogger.e(e);
                    // For example, an LCException with code 100 is passed on as 100, and any other
                    // throwable becomes 2.
                    int code = e instanceof LCException ? ((LCException) e).getCode() : ERROR_AUTHORIZE;
                    callback.onFail(new TapError(code, e.getMessage()));
                });
            }

            @Override
            public void onCancel() {
                callback.onFail(new TapError(ERROR_LOGIN_CANCEL, "login cancel"));
            }

            @Override
            public void onError(AuthorizeException e) {
                callback.onFail(new TapError(ERROR_AUTHORIZE, e.getMessage()));
            }
        });
    }

    @Override
    public void setPreferLang(int language) {
        LocalizeManager.setPreferredLanguage(language);
    }
}
