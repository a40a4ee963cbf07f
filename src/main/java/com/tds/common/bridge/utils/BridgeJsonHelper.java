/*
 * Serializes bridge results to JSON text through one shared Gson.
 */
package com.tds.common.bridge.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Turns bridge results into JSON text. Null values are written out, because callers read a null
 * "error" as success.
 */
public class BridgeJsonHelper {
    /**
     * Built once and reused, since one Gson instance can serve many threads.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
