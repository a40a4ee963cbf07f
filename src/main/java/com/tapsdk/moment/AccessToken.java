/*
 * Parses the two fields of a TapTap token JSON that moment signs its requests with; parsing
 * happens at construction, so a bad token fails before any request is made.
 */
package com.tapsdk.moment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TapTap token that the "TapLogin" ISC service hands out as JSON; moment signs its requests
 * with kid and mac_key.
 */
class AccessToken {
    String kid;
    String mac_key;

    /**
     * Throws when the text is not a JSON object or lacks kid or mac_key.
     */
    AccessToken(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        kid = jsonObject.getString("kid");
        mac_key = jsonObject.getString("mac_key");
    }
}
