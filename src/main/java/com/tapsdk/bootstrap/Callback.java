/*
 * Receives the asynchronous outcome of a bootstrap call, such as loginWithTapTap, either as a
 * result or as a TapError.
 */
package com.tapsdk.bootstrap;

import com.tapsdk.bootstrap.exceptions.TapError;

/**
 * The outcome of a bootstrap call: a result, or the error that stopped it.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFail(TapError error);
}
