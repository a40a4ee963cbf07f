/*
 * Built from the "data" object of the badge reply. optInt and optString give 0 and an empty string
 * for missing keys, so a bare {} yields no red dot and no image.
 */
package com.tapsdk.billboard.entities;

import com.tds.common.annotation.Keep;

import org.json.JSONObject;

/**
 * The red dot and the close-button image of the panel. The field names are what the bridge writes
 * to Unity.
 */
@Keep
public class BadgeDetails {
    /**
     * 1 while an announcement is unread, else 0.
     */
    public int showRedDot;
    public String closeButtonImg;

    public BadgeDetails(JSONObject data) {
        this.showRedDot = data.optInt("show_red_dot");
        this.closeButtonImg = data.optString("close_button_img");
    }
}
