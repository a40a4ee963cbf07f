package com.tapsdk.moment;

public class NetworkException extends Exception {
    /**
     * Stays 0 when built by a constructor that takes no code.
     */
    public int code;

    public NetworkException(String msg) {
        super(msg);
    }

    public NetworkException(String msg, Throwable t) {
        super(msg, t);
    }

    public NetworkException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public NetworkException(int code, String msg, Throwable t) {
        super(msg, t);
        this.code = code;
    }
}
