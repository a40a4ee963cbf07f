/*
 * Sends real-name requests to the server and stores each successful answer as JSON in
 * SharedPreferences under clientId/userId; cachedIdentifyState reads it back. init must run first:
 * until then preferences is null, so nothing is stored and nothing is found.
 */
package com.tapsdk.antiaddiction.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.skynet.AntiAddictionHttp;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

/**
 * Real-name calls of the anti-addiction server. Each state the server answers is kept per client
 * ID and user, for the standalone mode.
 */
public class IdentifyModel {
    private static final String PREFERENCES = "tds_anti_addiction_identify_state";
    private static final Gson GSON = new Gson();

    /**
     * Static, so every IdentifyModel instance and the static reader share the same kept states.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The last state the server answered for this user, or null when none is kept.
     */
    public static IdentifyState cachedIdentifyState(String clientId, String userId) {
        // Example: client "abc" and user "u1" read the entry "abc/u1".
        String json = preferences == null ? null : preferences.getString(key(clientId, userId), null);
        return json == null ? null : GSON.fromJson(json, IdentifyState.class);
    }

    /**
     * Sends only clientId and userId.
     */
    public Observable<IdentifyState> fetchIdentifyState(String clientId, String userId) {
        return identify("identify/state", clientId, userId, new HashMap<String, Object>());
    }

    /**
     * Submits a name and ID number typed into the form.
     */
    public Observable<IdentifyState> identifyUserManually(String clientId, String userId, String name, String idCard) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("idCard", idCard);
        return identify("identify/manual", clientId, userId, fields);
    }

    /**
     * Submits the one-time code TapTap gave for the real-name record of the signed-in TapTap account.
     */
    public Observable<IdentifyState> identifyUserFromTapTap(String clientId, String userId, String code, int isSaveToken) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("code", code);
        fields.put("isSaveToken", isSaveToken);
        return identify("identify/taptap", clientId, userId, fields);
    }

    /**
     * Adds clientId and userId to the caller's map, so each caller passes a fresh one.
     */
    private Observable<IdentifyState> identify(String path, final String clientId, final String userId, Map<String, Object> fields) {
        fields.put("clientId", clientId);
        fields.put("userId", userId);
        // doOnNext stores only a successful answer, before the subscriber receives it; a failed
        // call leaves the last kept state in place.
        return AntiAddictionHttp.post(path, fields, IdentifyState.class).doOnNext(new Action1<IdentifyState>() {
            @Override
            public void call(IdentifyState identifyState) {
                if (preferences != null) {
                    // apply updates the preferences in memory at once and writes them to disk in
                    // the background.
                    preferences.edit().putString(key(clientId, userId), GSON.toJson(identifyState)).apply();
                }
            }
        });
    }

    private static String key(String clientId, String userId) {
        return clientId + "/" + userId;
    }
}
