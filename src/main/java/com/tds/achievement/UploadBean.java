/*
 * Immutable upload entry. toJson writes the four fields under the same key names
 * TapAchievementBean uses, and a null id drops its key because JSONObject.put with null removes
 * the mapping.
 */
package com.tds.achievement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the progress upload.
 */
class UploadBean {
    final String achievementId;
    final String displayId;
    final int step;
    final long reachedTime;

    UploadBean(String achievementId, String displayId, int step, long reachedTime) {
        this.achievementId = achievementId;
        this.displayId = displayId;
        this.step = step;
        this.reachedTime = reachedTime;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("achievementId", achievementId);
        json.put("displayId", displayId);
        json.put("step", step);
        json.put("reachedTime", reachedTime);
        return json;
    }
}
