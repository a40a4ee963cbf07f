// Stand-in for the LeanCloud client's query conditions: equality and substring matches on objects' fields.
package cn.leancloud.query;

import cn.leancloud.LCObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions that must all hold. "objectId" names the object's id; LCObject values compare by objectId.
 */
public class QueryConditions {
    private final List<Object[]> equalTo = new ArrayList<>();
    private final List<String[]> contains = new ArrayList<>();

    public QueryConditions whereEqualTo(String key, Object value) {
        equalTo.add(new Object[]{key, value});
        return this;
    }

    public QueryConditions whereContains(String key, String substring) {
        contains.add(new String[]{key, substring});
        return this;
    }

    public boolean matches(LCObject object) {
        for (Object[] condition : equalTo) {
            if (!same(value(object, (String) condition[0]), condition[1])) {
                return false;
            }
        }
        for (String[] condition : contains) {
            Object value = value(object, condition[0]);
            if (value == null || !value.toString().contains(condition[1])) {
                return false;
            }
        }
        return true;
    }

    private static Object value(LCObject object, String key) {
        return "objectId".equals(key) ? object.getObjectId() : object.getServerData().get(key);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof LCObject) {
            a = ((LCObject) a).getObjectId();
        }
        if (b instanceof LCObject) {
            b = ((LCObject) b).getObjectId();
        }
        return a == null ? b == null : a.equals(b);
    }
}
