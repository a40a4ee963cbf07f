/*
 * Flattens LeanCloud objects and friendship requests into plain maps, which Gson then writes as
 * JSON for the engine. objectToMap does the work, recursing into nested LCObject values such as a
 * request's users. tdsRequestToMap adds the other user's engine view on top of that map.
 */
package com.tapsdk.friends.wrapper;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCObject;

import com.google.gson.Gson;
import com.tapsdk.friends.entities.TDSFriendshipRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns replies into the JSON the engine reads.
 */
public class FriendDataUtil {
    /**
     * One Gson instance is reused for every conversion.
     */
    private static final Gson GSON = new Gson();

    /**
     * The JSON of the object; an object Gson cannot write gives its string form.
     */
    static String toJSONString(Object object) {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            return String.valueOf(object);
        }
    }

    /**
     * {"objectId"} plus the request's server data, its users as maps too.
     */
    static Map<String, Object> lcRequestToMap(LCFriendshipRequest request) {
        // An LCFriendshipRequest is an LCObject, so it goes straight through objectToMap.
        return objectToMap(request);
    }

    /**
     * lcRequestToMap plus "friendInfo", the other user as a TDSFriendEngineInfo.
     */
    static Map<String, Object> tdsRequestToMap(TDSFriendshipRequest request) {
        Map<String, Object> map = lcRequestToMap(request.getLcFriendshipRequest());
        map.put("friendInfo", new TDSFriendEngineInfo(request.getFriendInfo()));
        return map;
    }

    /**
     * {"objectId"} plus the server data, where each LCObject value is such a map too; null for null.
     */
    static Map<String, Object> objectToMap(LCObject object) {
        if (object == null) {
            return null;
        }
        // LinkedHashMap keeps objectId first, followed by the server data in its iteration order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("objectId", object.getObjectId());
        for (Map.Entry<String, Object> entry : object.getServerData().entrySet()) {
            Object value = entry.getValue();
            // Only direct LCObject values are converted; objects inside lists or maps are left as
            // they are.
            map.put(entry.getKey(), value instanceof LCObject ? objectToMap((LCObject) value) : value);
        }
        return map;
    }
}
