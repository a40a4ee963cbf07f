package com.tapsdk.moment;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

/**
 * Exposes TapMoment over ISC as "TapMoment". Callers look up methods by the annotation strings,
 * not the Java names.
 */
@IscService("TapMoment")
@Keep
class IscTapMomentService {

    @IscMethod("init")
    public static void init(Activity activity, String id, boolean isCn) {
        TapMoment.init(activity, id, isCn);
    }

    @IscMethod("open")
    public static void open(int orientation) {
        TapMoment.open(orientation);
    }

    /**
     * Only orientation is set; the other Config fields keep their defaults.
     */
    @IscMethod("openTapMoment")
    public static void openUserMomentById(int orientation, String userId) {
        TapMoment.Config config = new TapMoment.Config();
        config.orientation = orientation;
        TapMoment.openUserMomentById(config, userId);
    }
}
