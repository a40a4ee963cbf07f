/*
 * Generic over the success payload: TapBillboard uses Void for openPanel and BadgeDetails for the
 * red dot.
 */
package com.tapsdk.billboard;

import com.tapsdk.billboard.exceptions.TapBillboardException;

/**
 * TapBillboard calls both methods on the main thread. Errors arrive wrapped in TapBillboardException.
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onError(TapBillboardException e);
}
