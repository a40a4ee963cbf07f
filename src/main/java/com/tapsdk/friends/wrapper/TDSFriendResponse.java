/*
 * Packs a success flag, a content string and an integer code into the JSON text that a bridge
 * reply sends back. The two-argument constructor sets the code to 0.
 */
package com.tapsdk.friends.wrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bridge reply: {"success": bool, "wrapper": content, "code": code}. The content is a string
 * that may itself hold JSON; null becomes "".
 */
public class TDSFriendResponse {
    private final boolean success;
    private final String content;
    private final int code;

    public TDSFriendResponse(boolean success, String content) {
        this(success, content, 0);
    }

    public TDSFriendResponse(boolean success, String content, int code) {
        this.success = success;
        this.content = content;
        this.code = code;
    }

    public String toJSON() {
        JSONObject response = new JSONObject();
        try {
            response.put("success", success);
            // Null is replaced with "" because org.json's put with a null value removes the key,
            // and the reply would then lack its "wrapper" field.
            response.put("wrapper", content == null ? "" : content);
            response.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }
}
