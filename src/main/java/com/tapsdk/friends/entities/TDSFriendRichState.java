/*
 * Pairs a TDSRichPresence built from a JSON object with an online flag; parseRichState maps each
 * array entry to one such state.
 */
package com.tapsdk.friends.entities;

import com.tapsdk.friends.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 富媒体状态实体类
 */
public class TDSFriendRichState {
    private boolean online = false;
    private final TDSRichPresence tdsRichPresence;

    public TDSFriendRichState(JSONObject jsonObject,  boolean online) {
        this.tdsRichPresence = new TDSRichPresence(jsonObject);
        this.online = online;
    }

    /**
     * 解析富媒体状态列表，解析失败的条目为 null
     */
    public static List<TDSFriendRichState> parseRichState(JSONArray array) {
        // A null array gives null, not an empty list.
        if (array == null) return null;
        List<TDSFriendRichState> statusList = new ArrayList<>();

        int length = array.length();

        TDSFriendRichState status;
        JSONObject object;
        for (int i = 0; i < length; i++) {
            try {
                object = array.getJSONObject(i);

                // online defaults to false when missing, but a missing richPresence object throws
                // and is handled below.
                final boolean online = object.optBoolean("online");
                JSONObject richPresenceValue = object.getJSONObject("richPresence");
                status = new TDSFriendRichState(richPresenceValue, online);

            } catch (JSONException e) {
                // A failed entry is stored as null, keeping the list the same length and order as
                // the array so indexes still line up.
                status = null;
                LogUtil.loge("parse rich array fail = " + array);
            }

            statusList.add(status);
        }

        return statusList;
    }

    public TDSRichPresence getTdsRichPresence() {
        return tdsRichPresence;
    }

    public boolean isOnline() {
        return online;
    }
}
