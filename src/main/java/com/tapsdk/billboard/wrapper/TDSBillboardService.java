/*
 * Declares the bridge contract under the service name TDSBillboardService and maps each bridge
 * method name to a Java method. init receives its config as a JSON string under the parameter name
 * initWithConfig. The other methods return nothing and report back through a BridgeCallback.
 */
package com.tapsdk.billboard.wrapper;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TDSBillboardService")
@Keep
public interface TDSBillboardService extends IBridgeService {

    @BridgeMethod("init")
    void init(Activity activity, @BridgeParam("initWithConfig") String initWithConfig);

    @BridgeMethod("openPanel")
    void openPanel(Activity activity, BridgeCallback callback);

    @BridgeMethod("queryBadgeDetails")
    void queryBadgeDetails(BridgeCallback callback);

    @BridgeMethod("registerCustomLinkListener")
    void registerCustomLinkListener(BridgeCallback callback);

    @BridgeMethod("unRegisterCustomLinkListener")
    void unRegisterCustomLinkListener(BridgeCallback callback);
}
