/*
 * Immutable user id wrapper, a type apart from room and device ids.
 */
package com.taptap.taprtc;

/**
 * An RTC user id.
 */
public final class UserID {

    private final String value;

    public UserID(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
