/*
 * Exposes achievement initialization under the ISC service name "TapAchievement", forwarding the
 * "init" method's activity, config and account provider to TapAchievement.init.
 */
package com.tds.achievement;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@Keep
@IscService("TapAchievement")
public class IscTapAchievementService {

    @IscMethod(value = "init")
    public static void init(Activity activity, TapConfig tapConfig, TapAccountProvider accountProvider) {
        TapAchievement.init(activity, tapConfig, accountProvider);
    }
}
