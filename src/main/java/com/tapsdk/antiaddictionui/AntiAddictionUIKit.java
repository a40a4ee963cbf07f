/*
 * Static entry point for the anti-addiction UI kit, combining two backends. Pay-limit checks,
 * initialization, readiness, test environment, startup and pay reporting go to one
 * IAntiAddictionUI instance held in a static field. Token, age range, remaining time, entering and
 * leaving the game, logout and the Unity version go straight to the core AntiAddictionKit.
 * Entering the game is the one call gated on readiness. Each deprecated method runs the same code
 * as its replacement.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;

/**
 * 实现对防沉迷的初始化以及接口方法
 */
public class AntiAddictionUIKit {

    /**
     * Created when the class loads and shared by every delegating method, so all callers see one
     * implementation and its state.
     */
    private static IAntiAddictionUI antiAddictionUIImpl = new AntiAddictionUIImpl();

    /**
     * 支付额度查询。
     *
     * @param activity activity
     * @param payment  支付货币
     * @param callback 返回Callback
     */
    public static void checkPayLimit(Activity activity, long payment, Callback<CheckPayResult> callback) {
        // Passes the activity and callback through unchanged, so results arrive on this kit's
        // Callback type.
        antiAddictionUIImpl.checkPayLimit(activity, payment, callback);
    }

    /**
     * 获取当前的 Token
     *
     * @return Token 信息
     */
    public static String currentToken() {
        return com.tapsdk.antiaddiction.AntiAddictionKit.currentToken();
    }

    /**
     * 玩家的实名年龄段。
     *
     * @deprecated 推荐使用 {@link AntiAddictionUIKit#getAgeRange()}
     */
    @Deprecated
    public static int currentUserAgeLimit() {
        return com.tapsdk.antiaddiction.AntiAddictionKit.currentUserAgeLimit();
    }

    /**
     * 玩家的剩余游戏时间。单位：秒
     *
     * @deprecated 推荐使用 {@link AntiAddictionUIKit#getRemainingTime()}
     */
    @Deprecated
    public static int currentUserRemainingTime() {
        return com.tapsdk.antiaddiction.AntiAddictionKit.currentUserRemainingTime();
    }

    /**
     * 进入游戏的接口，未就绪时不做处理。
     */
    public static void enterGame() {
        // Before readiness the call is dropped without any error or callback, so a caller cannot
        // tell it was ignored.
        if (!isReady()) {
            return;
        }
        com.tapsdk.antiaddiction.AntiAddictionKit.enterGame();
    }

    /**
     * 登出账号
     */
    public static void exit() {
        // Runs the same core logout as the deprecated logout().
        com.tapsdk.antiaddiction.AntiAddictionKit.logout();
    }

    /**
     * 获得实名用户年龄范围
     *
     * @return 年龄范围
     */
    public static int getAgeRange() {
        // Same value as the deprecated currentUserAgeLimit().
        return com.tapsdk.antiaddiction.AntiAddictionKit.currentUserAgeLimit();
    }

    /**
     * 获得当前用户剩余时间，单位：秒
     *
     * @return 剩余时间
     */
    public static int getRemainingTime() {
        return com.tapsdk.antiaddiction.AntiAddictionKit.currentUserRemainingTime();
    }

    /**
     * 获得当前用户剩余时间，单位：分。如果剩余时间在 0 至 60 秒之间，实际上表示剩余一分钟。
     *
     * @return 剩余分钟数，向上取整
     */
    public static int getRemainingTimeInMinutes() {
        // Rounds up to whole minutes, so any partial minute counts as a full one.
        int seconds = com.tapsdk.antiaddiction.AntiAddictionKit.currentUserRemainingTime();
        if (seconds == 0) {
            // Zero seconds means no time left and maps to 0 minutes.
            return 0;
        } else if (seconds > 0 && seconds <= 60) {
            // 1 to 60 seconds maps to 1 minute, so 30 s reads as 1 minute, not 0.
            return 1;
        } else {
            // Longer times round up, e.g. 61 s gives ceil(1.017) = 2 and 120 s gives 2. Negative
            // values also reach here, e.g. -30 gives ceil(-0.5), which casts to 0.
            return (int) Math.ceil(com.tapsdk.antiaddiction.AntiAddictionKit.currentUserRemainingTime() * 1.0 / 60);
        }
    }

    /**
     * 初始化。
     */
    public static void init(Activity activity, Config config, AntiAddictionUICallback callback) {
        // The implementation instance receives the activity, config and callback unchanged.
        antiAddictionUIImpl.init(activity, config, callback);
    }

    /**
     * 初始化。
     *
     * @deprecated 推荐使用 {@link AntiAddictionUIKit#init(Activity, Config, AntiAddictionUICallback)}
     */
    @Deprecated
    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config, AntiAddictionUICallback callback) {
        // Older form that takes the client id separately and uses the function-config type.
        antiAddictionUIImpl.init(activity, clientId, config, callback);
    }

    /**
     * 判断防沉迷SDK是否初始化完毕。
     *
     * @return 返回当前是否初始化
     */
    public static boolean isInitialized() {
        return antiAddictionUIImpl.isInitialized();
    }

    /**
     * 检查是否已就绪
     */
    private static boolean isReady() {
        // Readiness comes from the implementation and is used here only to gate enterGame.
        return antiAddictionUIImpl.isReady();
    }

    /**
     * 离开游戏的接口。
     */
    public static void leaveGame() {
        com.tapsdk.antiaddiction.AntiAddictionKit.leaveGame();
    }

    /**
     * 登出账号
     * 注意：已废弃
     *
     * @deprecated 废弃的接口，与 {@link #exit()} 相同
     */
    @Deprecated
    public static void logout() {
        com.tapsdk.antiaddiction.AntiAddictionKit.logout();
    }

    /**
     * 设置测试环境
     */

    public static void setRndEnvironment(String rndEnvironment) {
        // The string is passed as is, with no check on this side.
        antiAddictionUIImpl.setRndEnvironment(rndEnvironment);
    }


    /**
     * 设置 Unity 版本号
     */
    public static void setUnityVersion(String version) {
        com.tapsdk.antiaddiction.AntiAddictionKit.setUnityVersion(version);
    }

    /**
     * 开启登录或实名认证的入口。
     *
     * @param activity 用于中转的Activity。
     * @param clientId 游戏的clientID。
     */
    public static void startup(Activity activity, String clientId) {
        // Activity and client id go unchanged to the implementation's startup.
        antiAddictionUIImpl.startup(activity, clientId);
    }

    /**
     * 启动登录认证
     * 注意：已废弃
     *
     * @deprecated 废弃的接口，推荐使用 {@link #startup(Activity, String)}
     */
    @Deprecated
    public static void startup(Activity activity, boolean standalone, String clientId) {
        // Deprecated form that also passes the standalone flag.
        antiAddictionUIImpl.startup(activity, standalone, clientId);
    }

    /**
     * 支付行为上报，返回当前的充值状态。
     *
     * @param payment  支付货币
     * @param callback 返回 Callback
     */
    public static void submitPayResult(long payment, com.tapsdk.antiaddiction.Callback<SubmitPayResult> callback) {
        // Uses the core kit's Callback type, unlike checkPayLimit.
        antiAddictionUIImpl.submitPayResult(payment, callback);
    }
}
