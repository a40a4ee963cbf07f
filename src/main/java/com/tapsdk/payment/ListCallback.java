/*
 * Receives a queried list of results, or a TapPaymentException on failure.
 */
package com.tapsdk.payment;

import com.tapsdk.payment.exceptions.TapPaymentException;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(List<T> products);

    void onError(TapPaymentException e);
}
