/*
 * Parcelable pair of an achievement's level and rarity, with JSON reading and writing and a
 * field-by-field copy. Parcel writes and reads both go level then rarity, and that order has to
 * stay the same on both sides.
 */
package com.tds.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import com.tds.common.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AchievementStats implements Parcelable {

    private int level;
    private float rarity;

    public int getLevel() {
        return level;
    }

    public float getRarity() {
        return rarity;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("level", level);
        json.put("rarity", rarity);
        return json;
    }

    public AchievementStats deepCopy() {
        AchievementStats achievementStats = new AchievementStats();
        achievementStats.level = this.level;
        achievementStats.rarity = this.rarity;
        return achievementStats;
    }
    public String getRarityString() {
        // Rarity is stored as a fraction: 0.25 gives "25.0%".
        return rarity * 100 + "%";
    }

    public AchievementStats() {

    }

    /**
     * A missing "level" reads as 0, and a missing "rarity" reads as NaN through optDouble, which
     * makes getRarityString return "NaN%".
     */
    public AchievementStats(JSONObject jsonObject) {
        level = jsonObject.optInt("level");
        rarity = (float) jsonObject.optDouble("rarity");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the parcel content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeFloat(this.rarity);
    }

    protected AchievementStats(Parcel in) {
        this.level = in.readInt();
        this.rarity = in.readFloat();
    }

    public static final Parcelable.Creator<AchievementStats> CREATOR = new Parcelable.Creator<AchievementStats>() {
        @Override
        public AchievementStats createFromParcel(Parcel source) {
            return new AchievementStats(source);
        }

        @Override
        public AchievementStats[] newArray(int size) {
            return new AchievementStats[size];
        }
    };
}
