/*
 * The cause constructor always sets the code to -1 and the status constructor keeps the given
 * code, so getCode alone tells the two cases apart.
 */
package com.taptap.taprtc.net;

/**
 * A failed RTC call: a non-200 answer with its status code, or a network or parse failure (code -1).
 */
public class TapNetException extends Exception {

    private final int code;

    public TapNetException(Throwable cause) {
        super(cause);
        this.code = -1;
    }

    public TapNetException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
