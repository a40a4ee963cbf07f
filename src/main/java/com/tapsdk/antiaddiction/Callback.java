/*
 * A call's answer: onSuccess with the result, or onError with the failure.
 */
package com.tapsdk.antiaddiction;

/**
 * Result of a core call, delivered on the main thread.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onError(Throwable t);

}
