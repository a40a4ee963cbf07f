/*
 * Unchecked, so it travels down Rx error paths; statusCode is the HTTP status and getMessage is
 * the server's text.
 */
package com.tapsdk.antiaddiction.skynet.exceptions;

/**
 * A non-2xx answer of the anti-addiction server; the message is the server's.
 */
public class AntiServerException extends RuntimeException {
    public final int statusCode;

    public AntiServerException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
