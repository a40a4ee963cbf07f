/*
 * Builds the comma-joined sort value sent with friend queries from an ordered, duplicate-free list
 * of tokens. The factories seed none or online, appendCondition and appendRichPresenceField add
 * more, and getValue drops every none entry, falling back to none when nothing else remains.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SortCondition {
    private final static String CONDITION_NONE = "none";
    private final static String CONDITION_ONLINE = "online";
    private final static String RICH_PRESENCE_PREFIX = "rich_presence_";

    private final List<String> sortValues = new ArrayList<>();

    //空排序
    public static SortCondition getEmptyCondition() {
        return new SortCondition(CONDITION_NONE);
    }

    //在线优先
    public static SortCondition getOnlineCondition() {
        return new SortCondition(CONDITION_ONLINE);
    }

    /**
     * The public constructor starts with an empty list, which getValue reports as none.
     */
    public SortCondition() {
    }

    private SortCondition(String value) {
        this();
        // Only none, online or rich_presence_-prefixed strings are stored; anything else leaves
        // the list empty.
        if (isValid(value)) sortValues.add(value);
    }

    private boolean isValid(String condition) {

        boolean valid = false;

        if (!TextUtils.isEmpty(condition)) {
            if (condition.equals(CONDITION_NONE) || condition.equals(CONDITION_ONLINE))
                valid = true;
            else if (condition.startsWith(RICH_PRESENCE_PREFIX))
                valid = true;
        }

        return valid;
    }

    //添加其他排序条件
    public void appendCondition(SortCondition condition) {
        if (condition == null)
            return;

        // Merges by splitting the other condition's joined string, so its tokens keep their order
        // and none is never copied; e.g. appending the online condition to a none-seeded one
        // yields online.
        String[] values = condition.getValue().split(",");
        for (String value : values) {
            if (value.equals(CONDITION_NONE)) continue;
            if (!sortValues.contains(value))
                sortValues.add(value);
        }
    }

    // 添加富媒体状态参与排序
    public void appendRichPresenceField(String field) {

        if (!TextUtils.isEmpty(field)) {
            // Field foo becomes rich_presence_foo; empty or null fields are ignored.
            String fieldName = RICH_PRESENCE_PREFIX + field;
            if (!sortValues.contains(fieldName)) {
                sortValues.add(fieldName);
            }
        }
    }

    public String getValue() {
        if (sortValues.size() == 0) return CONDITION_NONE;

        StringBuilder builder = new StringBuilder();
        for (String value : sortValues) {
            //去除无效的none
            if (value.equals(CONDITION_NONE)) continue;
            builder.append(value).append(",");
        }

        //去除最后的","
        if (builder.length() == 0)
            return CONDITION_NONE;
        else
            return builder.deleteCharAt(builder.length() - 1).toString();
    }

}
