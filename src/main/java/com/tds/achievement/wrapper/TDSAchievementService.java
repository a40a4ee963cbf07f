/*
 * Declares the bridge contract for achievement features. The @BridgeService name, each
 * @BridgeMethod name and each @BridgeParam key are the strings callers across the bridge use; the
 * Java method and parameter names are not. Results come back only through BridgeCallback
 * arguments, and every other method returns nothing.
 */
package com.tds.achievement.wrapper;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TDSAchievementService")
@Keep
public interface TDSAchievementService extends IBridgeService {
    @BridgeMethod("fetchAllAchievementList")
    void fetchAllAchievementList(BridgeCallback bridgeCallback);

    @BridgeMethod("fetchUserAchievementList")
    void fetchUserAchievementList(BridgeCallback bridgeCallback);

    @BridgeMethod("getLocalAllAchievementList")
    void getLocalAllAchievementList(BridgeCallback bridgeCallback);

    @BridgeMethod("getLocalUserAchievementList")
    void getLocalUserAchievementList(BridgeCallback bridgeCallback);

    /**
     * The bridge key "displayId" fills achievementId and "growStep" fills stepsToGrow. makeSteps
     * reads its count from "numStep" instead.
     */
    @BridgeMethod("growSteps")
    void growSteps(@BridgeParam("displayId")String achievementId,@BridgeParam("growStep")
            int stepsToGrow);

    @BridgeMethod("init")
    void init(Activity context, @BridgeParam("initWithConfig")String configJson);

    @BridgeMethod("initData")
    void initData();

    @BridgeMethod("initWithTap")
    void initWithTap(Activity context, @BridgeParam("appId")String appId,
                     @BridgeParam("tapToken")String clientToken);

    @BridgeMethod("initWithXD")
    void initWithXD(Activity context, @BridgeParam("appId")String appId,
                    @BridgeParam("xdToken")String clientToken);

    @BridgeMethod("makeSteps")
    void makeSteps(@BridgeParam("displayId")String achievementId,@BridgeParam("numStep")
            int stepsToMake);

    @BridgeMethod("reach")
    void reach(@BridgeParam("displayId")String achievementId);

    /**
     * Exposed as "registerBridgeCallback", not under the Java method name.
     */
    @BridgeMethod("registerBridgeCallback")
    void registerCallback( BridgeCallback bridgeCallback);

    @BridgeMethod("setShowToast")
    void setShowToast(@BridgeParam("showToast")boolean showToast);

    @BridgeMethod("showAchievementPage")
    void showAchievementPage();
}
