// Stand-in for the LeanCloud client's object: an objectId and its server data.
package cn.leancloud;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A BaaS object: its id and its fields as a mutable map.
 */
public class LCObject {
    private String objectId;
    private final Map<String, Object> serverData = new LinkedHashMap<>();

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Map<String, Object> getServerData() {
        return serverData;
    }

    /**
     * A new instance of clazz that carries only the objectId.
     */
    public static <T extends LCObject> T createWithoutData(Class<T> clazz, String objectId) throws LCException {
        T object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new LCException(500, "cannot create " + clazz.getName());
        }
        object.setObjectId(objectId);
        return object;
    }
}
