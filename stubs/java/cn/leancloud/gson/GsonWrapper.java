// Stand-in for the LeanCloud client's shared Gson.
package cn.leancloud.gson;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One Gson instance for the client.
 */
public class GsonWrapper {
    private static final Gson GSON = new Gson();

    public static Gson getGsonInstance() {
        return GSON;
    }

    /**
     * text parsed into type; null or "" gives null.
     */
    public static <T> T parseObject(String text, Type type) {
        return GSON.fromJson(text, type);
    }
}
