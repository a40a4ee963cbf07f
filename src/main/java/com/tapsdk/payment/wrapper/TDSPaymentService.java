/*
 * Declares the bridge contract through which a cross-language caller reaches the payment SDK: each
 * method is exposed under the name in its BridgeMethod annotation, and each argument under its
 * BridgeParam name. Results come back through BridgeCallback as one string, except isReady, which
 * returns an int directly.
 */
package com.tapsdk.payment.wrapper;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TDSPaymentService")
@Keep
public interface TDSPaymentService extends IBridgeService {

    @BridgeMethod(value = "init")
    void init(Activity activity,
              @BridgeParam(value = "initWithConfig") String initWithConfig);

    /**
     * Returns 1 for ready and 0 otherwise, not a boolean.
     */
    @BridgeMethod(value = "isReady")
    int isReady();

    @BridgeMethod(value = "queryProducts")
    void queryProducts(@BridgeParam(arrayClz = String.class, value = "skuIds") String[] skuIds,
                       BridgeCallback callback);

    /**
     * skuDetails is one product as a JSON string, which the implementation parses back into a
     * SkuDetails.
     */
    @BridgeMethod(value = "launchBillingFlow")
    void launchBillingFlow(Activity activity,
                           @BridgeParam(value = "skuDetails") String skuDetails,
                           @BridgeParam(value = "roleId") String roleId,
                           @BridgeParam(value = "serverId") String serverId,
                           @BridgeParam(value = "extra") String extra,
                           BridgeCallback callback);

    @BridgeMethod(value = "switchLanguage")
    void switchLanguage(@BridgeParam(value = "languageId") String languageId);

}
