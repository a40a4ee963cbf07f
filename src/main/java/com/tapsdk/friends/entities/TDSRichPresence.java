/*
 * String-to-string map of presence fields, built from a JSON object by converting it to a map and
 * storing each value's string form. parseRichPresenceArray builds one per array element, and
 * put(TDSRichPresence) merges another instance in, overwriting shared keys.
 */
package com.tapsdk.friends.entities;

import com.tapsdk.friends.utils.LogUtil;
import com.tds.common.net.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDSRichPresence extends HashMap<String, String> {

    private TDSRichPresence() {

    }

    public TDSRichPresence(JSONObject object) {
        Map<String, String>m = new HashMap<>();
        // On a JSONException the empty map is kept, so the presence ends up empty instead of
        // construction failing.
        try {
            m = convertString(JsonUtil.toMap(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.putAll(m);
    }

    private  Map<String, String> convertString(Map<String, Object>param) {
        Map<String, String> resultMap = new HashMap<>();
        if (param != null){
            for(String key :param.keySet()){
                // Each value is stored in its toString form, so a number 3 becomes "3".
                resultMap.put(key, param.get(key).toString());
            }
        }
        return resultMap;

    }

    public static List<TDSRichPresence> parseRichPresenceArray(JSONArray array) {
        if (array == null) return null;
        List<TDSRichPresence> statusList = new ArrayList<>();

        int length = array.length();

        JSONObject object;
        for (int i = 0; i < length; i++) {
            try {
                object = array.getJSONObject(i);

                statusList.add(new TDSRichPresence(object));
            } catch (JSONException e) {
                LogUtil.loge("parse rich array fail = " + array);
            }
        }

        return statusList;
    }

    public void put(TDSRichPresence map) {
        if (map != null) {
            this.putAll(map);
        }
    }
}
