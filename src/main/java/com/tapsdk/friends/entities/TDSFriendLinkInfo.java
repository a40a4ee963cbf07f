/*
 * Map of link parameters, copied entry by entry from the first argument, alongside a separately
 * held query map. getIdentity and getRoleName read the identity and role_name keys and return null
 * when they are absent.
 */
package com.tapsdk.friends.entities;

import java.util.HashMap;
import java.util.Map;

public class TDSFriendLinkInfo extends HashMap<String, String> {
    public static final String IDENTITY_KEY = "identity";
    public static final String ROLE_NAME_KEY = "role_name";

    private final Map<String, String> queries;

    public TDSFriendLinkInfo(Map<String, String> parameters, Map<String, String> queries) {

        if (parameters != null) {
            for (Entry<String, String> entry : parameters.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        // queries is assigned, not copied, so later changes to the caller's map show here, and a
        // null map stays null.
        this.queries = queries;
    }

    public String getIdentity() {
        return get(IDENTITY_KEY);
    }

    public Map<String, String> getQueries() {
        return queries;
    }

    public String getRoleName() {
        return get(ROLE_NAME_KEY);
    }

    @Override
    public String toString() {
        return "TDSFriendLinkInfo " +
                "queries=" + queries +
                " user = " + super.toString();
    }
}
