package com.tds.achievement;

import com.tds.common.annotation.Keep;

/**
 * On success onAchievementStatusUpdate gets a null exception. When the SDK is not initialized, the
 * achievement is null.
 */
@Keep
public interface AchievementCallback {

    /**
     * 当 TapAchievement SDK 初始化成功时被回调
     */
    void onAchievementSDKInitSuccess();

    /**
     * 当 TapAchievement SDK 初始化失败时被回调
     * @param exception 失败的错误
     */
    void onAchievementSDKInitFail(AchievementException exception);

    /**
     * 当成就状态修改时被回调
     * @param achievementBean 被修改的成就
     * @param exception 错误
     */
    void onAchievementStatusUpdate(TapAchievementBean achievementBean, AchievementException exception);
}
