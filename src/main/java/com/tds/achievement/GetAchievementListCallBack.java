package com.tds.achievement;

import com.tds.common.annotation.Keep;

import java.util.List;

/**
 * Result of the remote achievement request; the list and the exception arrive together.
 */
@Keep
public interface GetAchievementListCallBack {

    /**
     * 最新成就远程请求结果回调
     *
     * @param achievementDisplayList 成就结果
     * @param e                      异常类
     */
    void onGetAchievementList(List<TapAchievementBean> achievementDisplayList, AchievementException e);
}
