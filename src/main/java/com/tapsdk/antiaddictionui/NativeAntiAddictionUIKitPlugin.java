/*
 * Gives Unity a Java object whose methods forward to AntiAddictionUIKit or, for the token-free
 * getters and the standalone check, straight to the core AntiAddictionKit. Asynchronous results go
 * back with UnityPlayer.UnitySendMessage to one game object. The receiving method name depends on
 * the event, such as HandleCheckPayLimit or HandleSubmitPayResultException. Payloads are JSON
 * built with Gson or plain error text. Values that Unity reads directly are returned, and booleans
 * are sent as 1 or 0 ints.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * 桥接原生服务入口形式
 *
 */
public class NativeAntiAddictionUIKitPlugin {

    private static final String TAG = "NativeAntiAddictionUIKitPlugin";

    /**
     * Every message targets this object name, so the Unity scene must have a GameObject with this
     * exact name to receive results.
     */
    private static final String GAME_OBJECT_NAME = "PluginBridge";

    public NativeAntiAddictionUIKitPlugin() {
    }

    /**
     * 查询充值金额额度
     *
     * @param currentActivity 调用activity
     * @param amount          金额
     */
    public void checkPayLimit(Activity currentActivity, long amount) {
        AntiAddictionLogger.d("Bridge checkPayLimit[amount:" + amount + "]");
        AntiAddictionUIKit.checkPayLimit(currentActivity, amount, new Callback<CheckPayResult>() {
            @Override
            public void onSuccess(CheckPayResult result) {
                try {
                    JsonObject object = new JsonObject();

                    // The boolean status goes as 1 or 0, alongside title and description.
                    object.addProperty("status", Integer.valueOf(result.status ? 1 : 0));
                    object.addProperty("title", result.title);
                    object.addProperty("description", result.description);
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleCheckPayLimit", object.toString());
                } catch (Exception e) {
                    // Exceptions are rethrown, so a failure here reaches whoever called onSuccess
                    // instead of going to Unity.
                    throw e;
                }
            }

            @Override
            public void onError(Throwable t) {
                // An empty or null message falls back to the throwable's toString, so Unity always
                // gets some text.
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleCheckPayLimitException", !TextUtils.isEmpty(t.getMessage()) ? t.getMessage() : t.toString());
            }
        });
    }

    /**
     * 进入游戏
     */
    public void enterGame() {
        // Dropped without notice if the kit is not ready yet.
        AntiAddictionUIKit.enterGame();
    }

    /**
     * 获取当前的token
     *
     * @return token
     */
    public String getCurrentToken() {
        return AntiAddictionUIKit.currentToken();
    }

    /**
     * 获取当前用户年龄段
     *
     * @return 年龄段
     */
    public int getCurrentUserAgeLimit() {
        // Reads from the core kit directly, not from AntiAddictionUIKit.
        return AntiAddictionKit.currentUserAgeLimit();
    }

    /**
     * 获取用户剩余时间
     *
     * @return 剩余时间
     */
    public int getCurrentUserRemainTime() {
        return AntiAddictionKit.currentUserRemainingTime();
    }

    /**
     * 初始化 防沉迷服务
     *
     * @param activity        调用的activity
     * @param gameIdentifier  游戏id
     * @param useTimeLimit    是否使用时间限制
     * @param usePaymentLimit 是否使用支付限制
     */
    public void initSDK(Activity activity, String gameIdentifier, boolean useTimeLimit, boolean usePaymentLimit) {

        // The two flags are only logged here.
        AntiAddictionLogger.d("Bridge init:[gameIdentifier:" + gameIdentifier + ",useTimeLimit" + useTimeLimit + ",usePaymentLimit" + usePaymentLimit + "]");

        // The config uses the builder's defaults, so useTimeLimit and usePaymentLimit do not reach
        // the kit in this overload.
        AntiAddictionUIKit.init(activity, gameIdentifier, new AntiAddictionFunctionConfig.Builder().build(), new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {
                try {
                    JsonObject extraObj = new JsonObject();
                    JsonObject object = new JsonObject();
                    object.addProperty("code", code);
                    if (extras != null) {
                        for (Map.Entry<String, Object> entry : extras.entrySet()) {
                            // Each extra value is turned into a string with String.valueOf, so
                            // numbers become text and a null value becomes "null".
                            extraObj.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        // Extras are nested as a JSON string, not an object. For example, code c
                        // with extras {a=1} gives {"code":c,"extras":"{\"a\":\"1\"}"}. With null
                        // extras the key is left out.
                        object.addProperty("extras", extraObj.toString());
                    }
                    String jsonMsg = object.toString();
                    AntiAddictionLogger.d("onCallback:" + jsonMsg);

                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleAntiAddictionCallbackMsg", jsonMsg);
                } catch (Exception e) {
                    // A failure while building the message is reported to HandleException instead,
                    // using the same text fallback as the error paths.
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleException", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : e.toString());
                }
            }
        });
    }

    public void initSDK(Activity activity, String gameIdentifier, boolean useTimeLimit, boolean usePaymentLimit, boolean showSwitchAccount) {

        AntiAddictionLogger.d("Bridge init:[gameIdentifier:" + gameIdentifier + ",useTimeLimit" + useTimeLimit + ",usePaymentLimit" + usePaymentLimit + ",showSwitchAccount" + showSwitchAccount + "]");

        // Unlike the four-argument form, this overload passes the time limit, payment limit and
        // switch-account flags into the config builder.
        AntiAddictionUIKit.init(activity, gameIdentifier, new AntiAddictionFunctionConfig.Builder().enableOnLineTimeLimit(useTimeLimit).enablePaymentLimit(usePaymentLimit).showSwitchAccount(showSwitchAccount).build(), new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {

                try {
                    JsonObject extraObj = new JsonObject();
                    JsonObject object = new JsonObject();
                    object.addProperty("code", code);
                    if (extras != null) {
                        for (Map.Entry<String, Object> entry : extras.entrySet()) {
                            extraObj.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        object.addProperty("extras", extraObj.toString());
                    }
                    String jsonMsg = object.toString();
                    AntiAddictionLogger.d("onCallback:" + jsonMsg);
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleAntiAddictionCallbackMsg", jsonMsg);
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleException", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : e.toString());
                }
            }
        });
    }

    /**
     * 是否使用独立模式
     *
     * @return 是否独立模式
     */
    public int isStandalone() {
        // Sent as an int, 1 for standalone and 0 otherwise.
        return AntiAddictionKit.isStandalone() ? 1 : 0;
    }

    /**
     * 离开游戏接口，在离开场景时候
     */
    public void leaveGame() {
        AntiAddictionUIKit.leaveGame();
    }

    /**
     * 登出
     */
    public void logout() {
        // Calls the deprecated logout, which runs the same core logout as exit.
        AntiAddictionUIKit.logout();
    }

    /**
     * 设置测试环境
     */
    public void setRndEnvironment(String rndEnvironment) {
        AntiAddictionUIKit.setRndEnvironment(rndEnvironment);
    }

    /**
     * 设置Unity版本
     *
     * @param unityVersion 适配版本
     */
    public void setUnityVersion(String unityVersion) {
        AntiAddictionUIKit.setUnityVersion(unityVersion);
    }

    /**
     * 启动认证
     *
     * @param activity       调用的acitivty
     * @param standAlone     使用独立包模式
     * @param gameIdentifier 游戏id
     */
    public void startup(Activity activity, boolean standAlone, String gameIdentifier) {
        // Routes to the deprecated three-argument startup, keeping the standalone flag.
        AntiAddictionUIKit.startup(activity, standAlone, gameIdentifier);
    }

    /**
     * 充值结果提交
     *
     * @param amount 充值额度
     */
    public void submitPayResult(long amount) {
        AntiAddictionLogger.d("Bridge submitPayResult[amount:" + amount + "]");
        AntiAddictionUIKit.submitPayResult(amount, new com.tapsdk.antiaddiction.Callback<SubmitPayResult>() {
            @Override
            public void onSuccess(SubmitPayResult result) {
                try {
                    // Success sends an empty payload; the SubmitPayResult contents are not passed
                    // to Unity.
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleSubmitPayResult", "");
                } catch (Exception e) {
                    throw e;
                }
            }

            @Override
            public void onError(Throwable t) {
                // Errors use the same message-or-toString fallback as checkPayLimit.
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "HandleSubmitPayResultException", !TextUtils.isEmpty(t.getMessage()) ? t.getMessage() : t.toString());
            }
        });
    }
}
