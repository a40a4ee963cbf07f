/*
 * Immutable device id wrapper, a distinct type from user and room ids.
 */
package com.taptap.taprtc;

/**
 * The id of the device an RTC user joins from.
 */
public final class DeviceID {

    private final String value;

    public DeviceID(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
