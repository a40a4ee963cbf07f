/*
 * Generic page holder pairing a list of items with the cursor string returned alongside it;
 * subclasses rename the list getter.
 */
package com.tapsdk.friends.entities;

import java.util.List;

public class QueryResult<T> {
    private String cursor = null;
    private final List<T> data;

    public QueryResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public String getCursor() {
        return cursor;
    }

    public List<T> getData() {
        return data;
    }

}
