/*
 * Holds a numeric code and message pair describing an outcome; createDefault gives code 0 with an
 * empty message rather than null.
 */
package com.tapsdk.friends.entities;

public class HandleResult {
    private int code = 0;
    private String message = null;

    public HandleResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static HandleResult createDefault() {
        return new HandleResult(0, "");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HandleResult{code = " + code + ", message= " + message + "}";
    }
}
