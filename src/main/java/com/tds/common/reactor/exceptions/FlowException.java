package com.tds.common.reactor.exceptions;

/**
 * An error with a code, passed along an Observable chain.
 */
public class FlowException extends Exception {
    public final int code;

    public FlowException(int code, String message) {
        super(message);
        this.code = code;
    }
}
