/*
 * Reads the long-connection switch and address from a JSON object; with null input enableWS stays
 * -1, so isValid reports false.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 富媒体状态配置类
 */
public class GameRichPresenceConfig {
    private int enableWS = -1;  // 是否允许使用长链接
    private String wsUrl;       // 长链接地址

    public GameRichPresenceConfig(JSONObject object) {

        if (object == null) return;

        enableWS = object.optInt("enabled", 1);
        wsUrl = object.optString("webSocketUrl");
    }

    public boolean enableWS() {
        return enableWS > 0;
    }

    public String getWsUrl() {
        return wsUrl;
    }

    public boolean isValid() {
        // Valid when parsed and either disabled (0) or given a non-empty URL; e.g. enabled 1 with
        // an empty URL is invalid.
        return enableWS > -1 && (enableWS == 0 || !TextUtils.isEmpty(wsUrl));
    }
}
