/*
 * A static front over one ITapBillboard. init, openPanel and the listener calls pass through
 * unchanged, while getBadgeDetails adapts the Observable to a Callback. Because impl is shared,
 * the config given to init applies to every later call.
 */
package com.tapsdk.billboard;

import android.app.Activity;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tds.common.entities.TapConfig;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * TapTap open SDK for the announcement panel and its red dot
 */
public class TapBillboard {
    /**
     * A single implementation instance, created at class load and shared by every static call.
     * This class holds no other state.
     */
    private static final ITapBillboard impl = new TapBillboardImpl();

    /**
     * Must run before the other calls.
     *
     * @param config {@link TapConfig}, with its billboard config
     */
    public static void init(TapConfig config) {
        impl.init(config);
    }

    /**
     * Opens the panel. The callback hears once whether it opened; userInteraction hears each close.
     */
    public static void openPanel(Activity activity, Callback<Void> callback, UserInteraction userInteraction) {
        impl.openPanel(activity, callback, userInteraction);
    }

    /**
     * Queries the red dot; the callback runs on the main thread.
     */
    public static void getBadgeDetails(final Callback<BadgeDetails> callback) {
        // The subscription is not kept, so a query cannot be cancelled; each call starts a new
        // one.
        impl.getBadgeDetails()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BadgeDetails>() {
                    @Override
                    public void call(BadgeDetails badgeDetails) {
                        callback.onSuccess(badgeDetails);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every error, from the server or not, reaches the callback as a
                        // TapBillboardException; its constructor chooses the code.
                        callback.onError(new TapBillboardException(throwable));
                    }
                });
    }

    public static void registerCustomLinkListener(CustomLinkListener listener) {
        impl.registerCustomLinkListener(listener);
    }

    public static void unRegisterCustomLinkListener(CustomLinkListener listener) {
        impl.unRegisterCustomLinkListener(listener);
    }
}
