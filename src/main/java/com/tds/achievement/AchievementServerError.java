/*
 * Server-side achievement error held as a Throwable, so it can be the cause of an
 * AchievementException, which copies its code and error_description. parserFromJson fills it from
 * a reply whose "success" flag is false.
 */
package com.tds.achievement;

import org.json.JSONObject;

class AchievementServerError extends Throwable{

    public static int CODE_SYNC = 6;
    public static String ERROR_SYNC = "1001";

    public int code;
    public String error;
    public String error_description;
    public int statusCode;
    public String message;

    public AchievementServerError(){}

    /**
     * super(error) sets getMessage(); the public message field is separate and is only filled by
     * parserFromJson from "msg".
     */
    public AchievementServerError(String error, int statusCode) {
        super(error);
        this.statusCode = statusCode;
    }

    /**
     * A true success flag, bad JSON or a missing "data" object leaves the defaults (code 0, null
     * strings); the null data object fails on optInt and lands in the catch.
     */
    public static AchievementServerError parserFromJson(String json) {
        AchievementServerError achievementServerError = new AchievementServerError();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.optBoolean("success")) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                achievementServerError.code = dataJson.optInt("code");
                achievementServerError.error = dataJson.optString("error");
                achievementServerError.error_description = dataJson.optString("error_description");
                achievementServerError.message =  dataJson.optString("msg");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return achievementServerError;
    }
}
