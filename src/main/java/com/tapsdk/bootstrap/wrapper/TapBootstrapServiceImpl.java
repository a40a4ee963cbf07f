/*
 * Bridges calls from a wrapper layer into the bootstrap SDK. The init methods build a TapConfig,
 * either from arguments or from a JSON string, and pass it to TapBootstrap.init. Login, anonymous
 * login and getUser answer through a BridgeCallback with one JSON string from
 * constructorBridgeWrapper. That string pairs a payload under "wrapper" with a numeric result code
 * under a per-operation key. Logout and the language setting pass straight through to the SDK.
 */
package com.tapsdk.bootstrap.wrapper;

import android.app.Activity;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.log.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class TapBootstrapServiceImpl implements TapBootstrapService {

    /**
     * Codes sent under LOGIN_CODE_KEY by both login paths; these two are the only login codes this
     * class sends.
     */
    private final static int LOGIN_SUCCESS = 0;
    private final static int LOGIN_ERROR = 2;

    /**
     * Codes sent under USER_INFO_CODE_KEY by getUser.
     */
    private final static int GET_USER_INFO_SUCCESS = 0;
    private final static int GET_USER_INFO_FAILED = 1;

    private final static String LOGIN_CODE_KEY = "loginCallbackCode";
    private final static String USER_STATUS_CODE_KEY = "userStatusCallbackCode";
    private final static String USER_INFO_CODE_KEY = "getUserInfoCode";

    private final static String USER_DETAIL_INFO_CODE_KEY = "getUserDetailInfoCode";


    /**
     * Builds the callback string. The payload goes in as a string value, not a nested object, so
     * JSON text ends up escaped inside it. Example: payload "{}", code 2 and key loginCallbackCode
     * give {"wrapper":"{}","loginCallbackCode":2}.
     */
    private String constructorBridgeWrapper(String wrapper, int code, String codeKey) {
        // A null payload becomes an empty string so the "wrapper" key is still written; org.json
        // removes a key when it is put with null.
        wrapper = wrapper == null ? "" : wrapper;

        JSONObject bridgeWrapper = new JSONObject();
        try {
            bridgeWrapper.put("wrapper", wrapper);
            bridgeWrapper.put(codeKey, code);
        } catch (JSONException e) {
            // On failure the trace is printed and the partly filled object is still returned.
            e.printStackTrace();
        }
        return bridgeWrapper.toString();
    }

    @Override
    public void anonymouslyLogin(BridgeCallback callback) {
        // Reports each emitted user as LOGIN_SUCCESS with the user's JSON. Any error becomes
        // LOGIN_ERROR with an empty object, dropping the error's details. Subscription and
        // completion are ignored.
        TDSUser.logInAnonymously()
                .subscribe(new Observer<TDSUser>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NotNull TDSUser tdsUser) {
                        String wrapper = constructorBridgeWrapper(tdsUser.toJSONInfo(),
                                LOGIN_SUCCESS, LOGIN_CODE_KEY);
                        callback.onResult(wrapper);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        String wrapper = constructorBridgeWrapper("{}", LOGIN_ERROR, LOGIN_CODE_KEY);
                        callback.onResult(wrapper);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getUser(BridgeCallback callback) {
        // Answers at once from TDSUser.currentUser(). With no user, the failure code and an empty
        // object are sent.
        TDSUser tdsUser = TDSUser.currentUser();
        String wrapper;
        if (tdsUser == null) {
            wrapper = constructorBridgeWrapper("{}", GET_USER_INFO_FAILED,
                    USER_INFO_CODE_KEY);
        } else {
            wrapper = constructorBridgeWrapper(tdsUser.toJSONInfo(), GET_USER_INFO_SUCCESS,
                    USER_INFO_CODE_KEY);
        }
        callback.onResult(wrapper);
    }


    @Override
    public void init(Activity activity, String jsonConfig) {
        Logger.getCommonLogger().i(String.format("TDS SDK init config:%s", jsonConfig));
        try {
            // A malformed string throws here, so TapBootstrap.init is skipped and only the trace
            // is printed.
            JSONObject configObj = new JSONObject(jsonConfig);

            // Missing keys read as empty strings, and a missing isCN reads as false.
            String serverUrl = configObj.optString("serverUrl");
            String clientId = configObj.optString("clientID");
            String clientToken = configObj.optString("clientToken");
            boolean isCN = configObj.optBoolean("isCN");


            // Without dbConfig, channel and gameVersion stay null and enable is true; with
            // dbConfig, enable still defaults to true. Example: {"clientID":"a"} gives client id
            // "a", region type 1 and an enabled TapDBConfig with a null channel.
            JSONObject dbConfig = configObj.optJSONObject("dbConfig");
            String channel = dbConfig != null ? dbConfig.optString("channel") : null;
            String gameVersion = dbConfig != null ? dbConfig.optString("gameVersion") : null;
            boolean enable = dbConfig == null || dbConfig.optBoolean("enable", true);

            TapDBConfig tapDBConfig = new TapDBConfig();
            tapDBConfig.setEnable(enable);
            tapDBConfig.setChannel(channel);
            tapDBConfig.setGameVersion(gameVersion);


            // isCN true maps to region type 0; anything else maps to 1.
            TapConfig tapConfig = new TapConfig.Builder()
                    .withAppContext(activity)
                    .withServerUrl(serverUrl)
                    .withClientId(clientId)
                    .withClientToken(clientToken)
                    .withRegionType(isCN ? 0 : 1)
                    .withTapDBConfig(tapDBConfig)
                    .build();

            TapBootstrap.init(activity, tapConfig);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Activity activity, String clientId, boolean isCN) {
        //构建TapConfig
        Logger.getCommonLogger().i("TDS SDK init");
        // Unlike the JSON form, this sets no server URL, client token or TapDB config.
        TapConfig tapConfig = new TapConfig.Builder()
                .withAppContext(activity)
                .withClientId(clientId)
                .withRegionType(isCN ? 0 : 1)
                .build();

        TapBootstrap.init(activity, tapConfig);
    }

    @Override
    public void login(Activity activity, BridgeCallback callback, @BridgeParam(arrayClz = String.class, value = "permissions") String[] permissions) {
        // Permissions pass through unchanged. A failure forwards error.toJSON() as the payload
        // with LOGIN_ERROR.
        TapBootstrap.loginWithTapTap(activity, new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser tdsUser) {
                String wrapper = constructorBridgeWrapper(tdsUser.toJSONInfo(),
                        LOGIN_SUCCESS, LOGIN_CODE_KEY);
                callback.onResult(wrapper);
            }

            @Override
            public void onFail(TapError error) {
                String wrapper = constructorBridgeWrapper(error.toJSON(), LOGIN_ERROR, LOGIN_CODE_KEY);
                callback.onResult(wrapper);
            }
        }, permissions);
    }

    @Override
    public void logout() {
        TDSUser.logOut();
    }

    @Override
    public void setPreferredLanguage(int language) {
        TapBootstrap.setPreferredLanguage(language);
    }
}
