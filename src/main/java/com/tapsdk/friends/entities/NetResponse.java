/*
 * Pulls the "results" array out of a response object, returning null when the object is null or
 * the key is absent or not an array.
 */
package com.tapsdk.friends.entities;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetResponse {

    private static final String DATA_SYMBOL = "results";

    public static JSONArray parseArrayResult(JSONObject object) {
        if (object == null) return null;
        try {
            return object.getJSONArray(DATA_SYMBOL);
        } catch (Exception e) {
            return null;
        }
    }

}
