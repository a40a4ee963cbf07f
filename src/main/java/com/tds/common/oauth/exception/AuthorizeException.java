/*
 * A checked exception carrying only a message, passed to AuthorizationCallback.onError.
 */
package com.tds.common.oauth.exception;

/**
 * Thrown when a TapTap authorization fails.
 */
public class AuthorizeException extends Exception {
    public AuthorizeException(String message) {
        super(message);
    }
}
