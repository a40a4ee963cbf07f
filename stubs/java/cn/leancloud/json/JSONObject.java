// Stand-in for the LeanCloud client's JSON object, the result type of unfollow, block and unblock.
package cn.leancloud.json;

import java.util.LinkedHashMap;

/**
 * A JSON object as a map.
 */
public class JSONObject extends LinkedHashMap<String, Object> {
}
