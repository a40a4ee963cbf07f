/*
 * Callback with no arguments, used here to trigger a retry.
 */
package com.tapsdk.antiaddictionui;

public interface Callback0 {

    void onResult();

}
