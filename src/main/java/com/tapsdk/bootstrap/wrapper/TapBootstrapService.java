/*
 * Declares the bootstrap operations the bridge exposes. Each BridgeMethod value is the name the
 * host calls, and each BridgeParam value names an argument it passes.
 */
package com.tapsdk.bootstrap.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * The bootstrap as the Unity host calls it through the bridge.
 */
@BridgeService("TapBootstrapService")
public interface TapBootstrapService extends IBridgeService {

    /**
     * jsonConfig: {serverUrl, clientID, clientToken, isCN, dbConfig:{channel, gameVersion, enable}}.
     */
    @BridgeMethod("init")
    void init(Activity activity, @BridgeParam("initWithConfig") String jsonConfig);

    /**
     * An overload of init, reached under its own bridge name, that takes a client id and a region
     * flag instead of a JSON config.
     */
    @BridgeMethod("initWithClientId")
    void init(Activity activity, @BridgeParam("clientId") String clientId, @BridgeParam("isCN") boolean isCN);

    /**
     * Permissions arrive as a String array, declared through arrayClz.
     */
    @BridgeMethod("login")
    void login(Activity activity, BridgeCallback callback,
               @BridgeParam(arrayClz = String.class, value = "permissions") String[] permissions);

    @BridgeMethod("anonymouslyLogin")
    void anonymouslyLogin(BridgeCallback callback);

    @BridgeMethod("getUser")
    void getUser(BridgeCallback callback);

    @BridgeMethod("logout")
    void logout();

    @BridgeMethod("setPreferredLanguage")
    void setPreferredLanguage(@BridgeParam("language") int language);
}
