/*
 * Checked error for any failed by-name call; when the called method itself throws, its exception
 * is the cause.
 */
package com.tds.common.isc;

/**
 * Thrown when a call through {@link IscServiceManager} cannot reach its method or the method fails.
 */
public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }

    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
