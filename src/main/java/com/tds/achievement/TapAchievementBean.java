/*
 * Holds one achievement's catalogue data and progress, and converts it to and from JSONObject
 * form. replaceBase and replaceUser merge the catalogue half and the progress half of a server
 * entry separately. The step methods raise progress toward step and mark the entry changed.
 */
package com.tds.achievement;

import com.tds.common.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One achievement: the catalogue fields and, for the user's copy, the progress. The same field
 * names serve the server's JSON, the cache and the bridge; changed stays out of the server and
 * bridge JSON and marks an entry the server has not yet been told of.
 */
@Keep
public class TapAchievementBean {
    private String achievementId;
    private String displayId;
    private String title;
    private String subTitle;
    private String achieveIcon;
    /**
     * The target: a reachedStep at or above it counts as fully reached.
     */
    private int step;
    private boolean visible;
    private boolean fullAchievement;
    private AchievementStats stats = new AchievementStats();
    private int reachedStep;
    /**
     * Epoch milliseconds of the moment the achievement became fully reached.
     */
    private long reachedTime;
    /**
     * Written by toJson and read back by the JSON constructor, so a pending mark survives a round
     * trip through that form.
     */
    private transient boolean changed;

    public TapAchievementBean() {
    }

    public TapAchievementBean(String displayId) {
        this.displayId = displayId;
    }

    public TapAchievementBean(JSONObject jsonObject) {
        // Missing keys read as null strings, 0 numbers and false booleans; a missing stats object
        // keeps the empty default.
        achievementId = jsonObject.optString("achievementId", null);
        displayId = jsonObject.optString("displayId", null);
        title = jsonObject.optString("title", null);
        subTitle = jsonObject.optString("subTitle", null);
        achieveIcon = jsonObject.optString("achieveIcon", null);
        step = jsonObject.optInt("step");
        visible = jsonObject.optBoolean("visible");
        fullAchievement = jsonObject.optBoolean("fullAchievement");
        JSONObject statsJson = jsonObject.optJSONObject("stats");
        if (statsJson != null) {
            stats = new AchievementStats(statsJson);
        }
        reachedStep = jsonObject.optInt("reachedStep");
        reachedTime = jsonObject.optLong("reachedTime");
        changed = jsonObject.optBoolean("changed");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null field is absent here and
        // reads back as null through the constructor's fallback.
        json.put("achievementId", achievementId);
        json.put("displayId", displayId);
        json.put("title", title);
        json.put("subTitle", subTitle);
        json.put("achieveIcon", achieveIcon);
        json.put("step", step);
        json.put("visible", visible);
        json.put("fullAchievement", fullAchievement);
        json.put("stats", stats.toJson());
        json.put("reachedStep", reachedStep);
        json.put("reachedTime", reachedTime);
        json.put("changed", changed);
        return json;
    }

    public TapAchievementBean deepCopy() {
        TapAchievementBean copy = new TapAchievementBean();
        // replaceBase copies the catalogue fields and stats; the progress fields are copied next.
        copy.replaceBase(this);
        copy.reachedStep = reachedStep;
        copy.reachedTime = reachedTime;
        copy.changed = changed;
        return copy;
    }

    /**
     * Takes the catalogue fields of the server's entry.
     */
    public void replaceBase(TapAchievementBean net) {
        achievementId = net.achievementId;
        displayId = net.displayId;
        title = net.title;
        subTitle = net.subTitle;
        achieveIcon = net.achieveIcon;
        step = net.step;
        visible = net.visible;
        fullAchievement = net.fullAchievement;
        // Goes through deepCopy rather than taking the server entry's reference.
        stats = net.stats.deepCopy();
    }

    /**
     * Takes the server's progress, which the server then already knows.
     */
    public void replaceUser(TapAchievementBean net) {
        // Progress is taken as is, even when it is lower than the local value; only the raise
        // methods refuse to lower it.
        reachedStep = net.reachedStep;
        reachedTime = net.reachedTime;
        changed = false;
    }

    public boolean isFullReached() {
        // With step 0 every entry is already full, so the raise path never stamps reachedTime.
        return reachedStep >= step;
    }

    public void reach() {
        raiseReachedStep(step);
    }

    public void growSteps(int steps) {
        // Example: step 10, reachedStep 7, growSteps(5) gives min(10, 12) = 10, which fills the
        // entry and stamps reachedTime. A negative sum, or one that overflows int to a negative
        // value, is not above the current value and is ignored.
        raiseReachedStep(Math.min(step, reachedStep + steps));
    }

    public void makeSteps(int steps) {
        // Absolute, not added: with reachedStep 7, makeSteps(3) gives 3, which is lower and
        // ignored; makeSteps(12) on step 10 is capped at 10.
        raiseReachedStep(Math.min(step, steps));
    }

    /**
     * Progress only rises; the moment it first becomes full is kept as reachedTime.
     */
    private void raiseReachedStep(int newStep) {
        // An equal or lower value returns before setChanged, so calling reach again on a full
        // entry leaves changed untouched.
        if (newStep <= reachedStep) {
            return;
        }
        // Read before the assignment, so reachedTime is stamped only when progress crosses into
        // full and never on later raises.
        boolean wasFullReached = isFullReached();
        reachedStep = newStep;
        setChanged();
        if (!wasFullReached && isFullReached()) {
            reachedTime = System.currentTimeMillis();
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged() {
        changed = true;
    }

    public void setNotChanged() {
        changed = false;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getAchieveIcon() {
        return achieveIcon;
    }

    public int getStep() {
        return step;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFullAchievement() {
        return fullAchievement;
    }

    public AchievementStats getStats() {
        return stats;
    }

    public int getReachedStep() {
        return reachedStep;
    }

    public long getReachedTime() {
        return reachedTime;
    }
}
