/*
 * Callback that delivers either a typed result or an error.
 */
package com.tapsdk.antiaddictionui;

public interface Callback<T> {

    void onSuccess(T result);

    void onError(Throwable t);

}
