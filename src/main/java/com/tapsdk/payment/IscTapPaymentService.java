/*
 * Exposes payment setup under the ISC service name TapPayment and method name init; the static
 * method passes its arguments unchanged to TapPayment.init.
 */
package com.tapsdk.payment;

import android.app.Application;

import com.tds.common.annotation.Keep;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@IscService("TapPayment")
@Keep
class IscTapPaymentService {
    @IscMethod("init")
    public static void init(Application application, TapConfig tapConfig, TDSUserProvider userProvider) {
        TapPayment.init(application, tapConfig, userProvider);
    }
}
