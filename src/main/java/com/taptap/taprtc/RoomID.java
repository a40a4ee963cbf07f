/*
 * Immutable room id wrapper, a type apart from user and device ids.
 */
package com.taptap.taprtc;

/**
 * An RTC voice room id.
 */
public final class RoomID {

    private final String value;

    public RoomID(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
