/*
 * Carries a numeric code next to the exception message so that bootstrap callbacks can report
 * failures, and serialises both into a JSON string.
 */
package com.tapsdk.bootstrap.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bootstrap error: a code and a message.
 */
public class TapError extends Exception {

    public final int code;

    public TapError(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The error as {"code":n,"error_description":"..."}.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only printed, and the partly built object is still returned.
            jsonObject.put("code", code);
            jsonObject.put("error_description", getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
