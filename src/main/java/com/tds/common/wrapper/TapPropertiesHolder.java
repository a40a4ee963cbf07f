/*
 * A single process-wide string map, usable from any thread, holding values that one module sets
 * and another reads.
 */
package com.tds.common.wrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values shared between modules started through the bridge, such as "sessionToken" and "objectId".
 */
public enum TapPropertiesHolder {
    INSTANCE;

    /**
     * ConcurrentHashMap refuses null keys and values, which is why setProperty removes on null; a
     * null key throws in both methods.
     */
    private final Map<String, String> properties = new ConcurrentHashMap<>();

    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Sets a value; null removes it.
     */
    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
