/*
 * TapBillboard forwards every static call through this interface. getBadgeDetails alone returns an
 * Observable, which TapBillboard moves to the main thread and turns into Callback calls.
 */
package com.tapsdk.billboard;

import android.app.Activity;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tds.common.entities.TapConfig;

import rx.Observable;

/**
 * What {@link TapBillboard} delegates to.
 */
public interface ITapBillboard {
    void init(TapConfig config);

    Observable<BadgeDetails> getBadgeDetails();

    void openPanel(Activity activity, Callback<Void> callback, UserInteraction userInteraction);

    void registerCustomLinkListener(CustomLinkListener listener);

    void unRegisterCustomLinkListener(CustomLinkListener listener);
}
