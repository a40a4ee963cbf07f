/*
 * Static facade that forwards init, initialization checks and config reads to one TapCommonImpl
 * created when the class loads.
 */
package com.tds.common;

import com.tds.common.annotation.Keep;
import com.tds.common.entities.TapConfig;

@Keep
public class TapCommon {

    private static ITapCommon tapCommon = new TapCommonImpl();

    public static void init(TapConfig tapConfig) {
        tapCommon.init(tapConfig);
    }

    public static boolean isTapCommonInitialized(){
        return tapCommon != null && tapCommon.isInitialized();
    }

    public static TapConfig getTapConfig() {
        return tapCommon.getTapConfig();
    }
}
