/*
 * Codes that AntiAddictionUIImpl sends to the game through onCallback, one per event.
 */
package com.tapsdk.antiaddictionui;

import java.util.Map;

/**
 * Results of the anti-addiction UI for the game.
 */
public interface AntiAddictionUICallback {
    /**
     * The user is verified and logged in.
     */
    int LOGIN_SUCCESS = 100;
    /**
     * The user logged out.
     */
    int LOGOUT = 200;
    /**
     * The user asked to switch account from the time-limit reminder.
     */
    int SWITCH_ACCOUNT = 300;
    /**
     * No play time is left.
     */
    int TIME_LIMIT = 400;
    /**
     * The user closed real-name verification.
     */
    int REAL_NAME_STOP = 500;

    /**
     * extras is null for every code AntiAddictionUIImpl sends.
     */
    void onCallback(int code, Map<String, Object> extras);
}
