/*
 * Receives one queried result, or a TapPaymentException on failure.
 */
package com.tapsdk.payment;

import com.tapsdk.payment.exceptions.TapPaymentException;

public interface Callback<T> {
    void onSuccess(T product);

    void onError(TapPaymentException e);
}
