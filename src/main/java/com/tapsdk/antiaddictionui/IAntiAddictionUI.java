package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;

/**
 * 防沉迷 SDK 工具包（UI版）对外接口
 */
public interface IAntiAddictionUI {

    /**
     * 支付货币查询，返回当前的充值状态。
     *
     * @param activity Activity
     * @param payment  支付货币
     * @param callback 返回 Callback{@link Callback}
     */
    void checkPayLimit(Activity activity, long payment, Callback<CheckPayResult> callback);

    /**
     * 初始化,取代旧版本init方法
     *
     * @param context  Context
     * @param config   Config
     * @param callback 返回UI版本Callback{@link AntiAddictionUICallback}
     */
    void init(Activity context, Config config, AntiAddictionUICallback callback);

    /**
     * 初始化。
     *
     * @param activity Activity
     * @param clientId 游戏的clientID。
     * @param config   防沉迷功能配置
     * @param callback 返回UI版本Callback{@link AntiAddictionUICallback}
     */

    @Deprecated
    void init(Activity activity, String clientId, AntiAddictionFunctionConfig config, AntiAddictionUICallback callback);

    /**
     * 判断防沉迷SDK是否初始化完毕。
     *
     * @return 返回当前是否初始化
     */
    boolean isInitialized();

    /**
     * 检查是否已就绪
     */
    boolean isReady();

    /**
     * 设置测试环境
     */

    void setRndEnvironment(String rndEnvironment);


    /**
     * 开启登录或实名认证的入口。
     *
     * @param activity 用于中转的Activity。
     * @param clientId 游戏的clientID。
     */
    void startup(Activity activity, String clientId);

    /**
     * 启动登录认证
     * 注意：已废弃
     *
     * @deprecated 废弃的接口，推荐使用 {@link #startup(Activity, String)}
     */
    @Deprecated
    void startup(Activity activity, boolean standalone, String clientId);

    /**
     * 支付行为上报，返回当前的充值状态。
     *
     * @param payment  支付货币
     * @param callback 返回Callback{@link com.tapsdk.antiaddiction.Callback}
     */
    void submitPayResult(long payment, com.tapsdk.antiaddiction.Callback<SubmitPayResult> callback);
}
