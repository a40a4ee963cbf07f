/*
 * Wraps a user together with that user's rich-presence map and online flag. parseData turns one
 * server JSON entry into a TDSUser plus a TDSFriendRichState and hands both to the two-argument
 * constructor; setRichState later overwrites presence and online from a newer state.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSFriendInfo {
    private TDSUser user;
    private TDSRichPresence richPresence;
    private boolean online;

    public TDSFriendInfo(TDSUser user) {
        this(user, null);
    }

    /**
     * With a null state, richPresence stays null and online stays false.
     */
    public TDSFriendInfo(TDSUser user, TDSFriendRichState friendRichState) {
        this.user = user;
        if (friendRichState != null) {
            richPresence = friendRichState.getTdsRichPresence();
            online = friendRichState.isOnline();
        }
    }

    /**
     * 解析 TDSFriendInfo
     */
    public static TDSFriendInfo parseData(JSONObject jsonObject) {

        if (jsonObject == null) return null;

        TDSFriendInfo friendInfo = null;

        try {
            JSONObject userObject = jsonObject.optJSONObject("tdsUser");
            if (userObject != null) {
                String objectId = userObject.optString("objectId");

                // An entry whose user has no objectId yields null instead of a friend.
                if (!TextUtils.isEmpty(objectId)) {
                    TDSUser user = new TDSUser();
                    Iterator<String> keys = userObject.keys();
                    // objectId goes through the setter; the loop below copies every other non-null
                    // key into the user's server data map.
                    user.setObjectId(userObject.getString("objectId"));
                    while (keys.hasNext()) {
                        String key = keys.next();

                        if (key.equals("objectId")) continue;

                        Object v = userObject.get(key);

                        // org.json's NULL sentinel equals null, so JSON null values are skipped
                        // rather than stored.
                        if (v.equals(null)) continue;

                        user.getServerData().put(key, userObject.opt(key));
                    }

                    final boolean online = jsonObject.optBoolean("online");
                    // A missing or non-object richPresence throws, and the catch turns that into a
                    // null result even though the user parsed.
                    JSONObject richPresenceValue = jsonObject.getJSONObject("richPresence");
                    final TDSFriendRichState richState = new TDSFriendRichState(richPresenceValue, online);
                    friendInfo = new TDSFriendInfo(user, richState);
                }
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }
        return friendInfo;

    }

    public TDSRichPresence getRichPresence() {
        return richPresence;
    }

    public TDSUser getUser() {
        return user;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * A null state is ignored, leaving the current presence and online flag unchanged.
     */
    public void setRichState(TDSFriendRichState richState) {
        if (richState != null) {
            richPresence = richState.getTdsRichPresence();
            online = richState.isOnline();
        }
    }

    @Override
    public String toString() {
        return "TDSFriendInfo{"
                + "user=" + user
                + ", richPresence=" + richPresence
                + ", online=" + online
                + "}";
    }
}
