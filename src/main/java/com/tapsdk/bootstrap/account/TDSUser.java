/*
 * Turns LCUser logins into a process-wide current user. Each login builds an authData map: a
 * random id for anonymous logins, the five token fields for TapTap logins. It then maps the
 * emitted user into the static field and TapPropertiesHolder, which logOut later clears. Other
 * code reads the user only through the static accessors.
 */
package com.tapsdk.bootstrap.account;

import com.tds.common.entities.AccessToken;
import com.tds.common.wrapper.TapPropertiesHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.leancloud.LCUser;
import io.reactivex.Observable;

/**
 * The game's player account. A login makes the user current and shares its "sessionToken" and
 * "objectId" through TapPropertiesHolder; logOut clears them.
 */
public class TDSUser extends LCUser {

    /**
     * Shared by every caller. It is replaced on each successful login and set to null by logOut.
     */
    private static volatile TDSUser currentUser;

    private AccessToken tapTapAccessToken;

    public TDSUser() {
    }

    /**
     * The logged in user, or null.
     */
    public static TDSUser currentUser() {
        return currentUser;
    }

    /**
     * Returns the same value as currentUser().
     */
    public static TDSUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Logs in as a new anonymous user.
     */
    public static Observable<TDSUser> logInAnonymously() {
        Map<String, Object> authData = new HashMap<>();
        // A new random UUID is made on each call, so every anonymous login sends a different id.
        authData.put("id", UUID.randomUUID().toString());
        return logIn(authData, "anonymous", null);
    }

    /**
     * Logs in the TapTap account that this access token, issued by the TapTap sign-in, belongs to.
     */
    public static Observable<TDSUser> logInWithTapTap(AccessToken accessToken) {
        Map<String, Object> authData = new HashMap<>();
        authData.put("kid", accessToken.kid);
        authData.put("access_token", accessToken.accessToken);
        authData.put("token_type", accessToken.tokenType);
        authData.put("mac_key", accessToken.macKey);
        authData.put("mac_algorithm", accessToken.macAlgorithm);
        return logIn(authData, "taptap", accessToken);
    }

    private static Observable<TDSUser> logIn(Map<String, Object> authData, String platform,
                                             AccessToken tapTapAccessToken) {
        // The mapping runs only when the returned Observable is subscribed and emits. Nothing is
        // set before the login succeeds, and a failed login leaves the previous current user in
        // place.
        return loginWithAuthData(TDSUser.class, authData, platform).map(user -> {
            user.tapTapAccessToken = tapTapAccessToken;
            currentUser = user;
            TapPropertiesHolder.INSTANCE.setProperty("sessionToken", user.getSessionToken());
            TapPropertiesHolder.INSTANCE.setProperty("objectId", user.getObjectId());
            return user;
        });
    }

    /**
     * Ends the current user's session and forgets the user and its TapTap token.
     */
    public static void logOut() {
        endCurrentSession();
        currentUser = null;
        TapPropertiesHolder.INSTANCE.setProperty("sessionToken", null);
        TapPropertiesHolder.INSTANCE.setProperty("objectId", null);
    }

    /**
     * The TapTap token this user logged in with, or null for an anonymous login.
     */
    public AccessToken getTapTapAccessToken() {
        return tapTapAccessToken;
    }

    /**
     * The user as {"objectId":..., "sessionToken":..., and its server data, such as "nickname"}.
     */
    public String toJSONInfo() {
        // objectId and sessionToken are put after the server data, so they overwrite any keys of
        // the same name in it.
        JSONObject info = new JSONObject(getServerData());
        try {
            info.put("objectId", getObjectId());
            info.put("sessionToken", getSessionToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
