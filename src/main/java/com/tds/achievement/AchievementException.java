/*
 * Exception for the achievement SDK that carries an integer errorCode alongside its message. Each
 * constructor appends VERSION, which starts with a space, to its message. The overloads that take
 * an explicit code also append " errorCode: " and the code, while the others default the code to
 * UNKNOWN. toJSON and toString expose the code, message and cause to callers.
 */
package com.tds.achievement;

import com.tds.common.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AchievementException extends Exception {

    public static final int UNKNOWN = 9000;
    public static final int SDK_NOT_INIT = 9001;
    public static final int ACHIEVEMENT_NOT_FOUND = 9002;
    public static final int USER_ID_IS_NULL = 9003;
    public static final int UNAUTHORIZED = 401;

    /**
     * 错误码
     * AchievementException.UNKNOWN:成就未知错误
     * AchievementException.SDK_NOT_INIT:成就尚未初始化完成
     * AchievementException.ACHIEVEMENT_NOT_FOUND:成就 id 未找到，请检查 id 是否正确
     */
    public final int errorCode;

    private static final String VERSION = " Version: " + AchievementImpl.SDK_VERSION_NAME;

    /**
     * A JSONException is only printed, so the string may hold just the fields written before the
     * failure.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", errorCode);
            jsonObject.put("error_description", getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The server error's description and code become this exception's message and code, and the
     * server error object is kept as the cause.
     */
    public AchievementException(AchievementServerError achievementServerError){
        super(achievementServerError.error_description + VERSION, achievementServerError);
        this.errorCode = achievementServerError.code;
    }

    @Override
    public String toString() {
        // With a cause, its own toString is appended after a newline, so the wrapped error shows
        // up in logs.
        Throwable cause = getCause();
        if (cause == null) {
            return super.toString();
        } else {
            String causeString = cause.toString();
            return super.toString() + "\n" + causeString;
        }
    }

    public AchievementException(String error) {
        super(error + VERSION);
        errorCode = UNKNOWN;
    }

    public AchievementException(String error, int errorCode) {
        // Example: ("sdk not init", SDK_NOT_INIT) yields the message "sdk not init Version: 3.16.5
        // errorCode: 9001".
        super(error + VERSION + " errorCode: " + errorCode);
        this.errorCode = errorCode;
    }

    public AchievementException(Throwable throwable) {
        // Without a text, the message is only the version suffix, and the detail lives in the
        // cause.
        super(VERSION, throwable);
        errorCode = UNKNOWN;
    }

    public AchievementException(Throwable throwable, int errorCode) {
        super(VERSION + " errorCode: " + errorCode, throwable);
        this.errorCode = errorCode;
    }

    public AchievementException(String error, Throwable throwable) {
        super(error + VERSION, throwable);
        errorCode = UNKNOWN;
    }
}
