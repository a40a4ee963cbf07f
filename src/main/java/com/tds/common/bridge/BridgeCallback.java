/*
 * A bridge method receives this as a parameter to report results back to the host.
 */
package com.tds.common.bridge;

/**
 * Receives the results of a bridge method as JSON text; some methods answer more than once.
 */
public interface BridgeCallback {
    void onResult(String result);
}
