/*
 * Static entry points for the game. Every method forwards to AchievementImpl.getInstance(), and
 * this class holds no state of its own.
 */
package com.tds.achievement;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;

import java.util.List;

/**
 * TapTap achievement SDK: init, registerCallback and initData first; the other calls work once
 * initData has reported success.
 */
@Keep
public class TapAchievement {

    /**
     * 初始化成就 SDK，不访问网络
     *
     * @param activity        Activity
     * @param tapConfig       {@link TapConfig}
     * @param accountProvider 当前用户的 token 与 user_id
     */
    public static void init(Activity activity, TapConfig tapConfig, TapAccountProvider accountProvider) {
        AchievementImpl.getInstance().init(activity, tapConfig, accountProvider);
    }

    /**
     * 拉取成就与用户数据，结果经 {@link AchievementCallback} 返回
     */
    public static void initData() {
        AchievementImpl.getInstance().requestData();
    }

    /**
     * Sets the AchievementCallback that receives the result of initData.
     */
    public static void registerCallback(AchievementCallback callback) {
        AchievementImpl.getInstance().registerCallback(callback);
    }

    /**
     * 成就达成时是否弹出提示
     */
    public static void setShowToast(boolean showToast) {
        AchievementImpl.getInstance().setShowToast(showToast);
    }

    /**
     * Both fetch methods return nothing; their list arrives through the given callback.
     */
    public static void fetchAllAchievementList(GetAchievementListCallBack callBack) {
        AchievementImpl.getInstance().getAllAchievementList(callBack);
    }

    public static void fetchUserAchievementList(GetAchievementListCallBack callBack) {
        AchievementImpl.getInstance().getUserAchievementList(callBack);
    }

    /**
     * The cached catalogue itself, not a copy.
     */
    public static List<TapAchievementBean> getLocalAllAchievementList() {
        // Changes made to the returned list change the cache.
        return AchievementImpl.getInstance().getLocalAchievementList();
    }

    /**
     * The cached progress of the current user itself, not a copy.
     */
    public static List<TapAchievementBean> getLocalUserAchievementList() {
        // Likewise, editing this list edits the cached progress.
        return AchievementImpl.getInstance().getLocalUserAchievementList();
    }

    /**
     * reach, growSteps and makeSteps name an achievement by its displayId, not by its
     * achievementId.
     */
    public static void reach(String displayId) {
        AchievementImpl.getInstance().reach(displayId);
    }

    public static void growSteps(String displayId, int steps) {
        AchievementImpl.getInstance().growSteps(displayId, steps);
    }

    public static void makeSteps(String displayId, int steps) {
        AchievementImpl.getInstance().makeSteps(displayId, steps);
    }

    /**
     * 展示成就页面
     */
    public static void showAchievementPage() {
        AchievementImpl.getInstance().showAchievementPage();
    }
}
