/*
 * Keeps one device id per install: getUID makes a random UUID on first need and holds it in
 * memory, and init either loads a stored id over it or stores the one in memory. Every method
 * locks the enum instance, so an id handed out before init is the one persisted unless an id was
 * already stored.
 */
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: a UUID kept in the app's preferences. Before init it is held in memory, and init keeps it.
 */
public enum GUIDHelper {
    INSTANCE;

    private static final String PREFERENCES = "tds_common_guid";
    private static final String KEY_UID = "uid";

    private String uid;
    private boolean initialized;

    public synchronized void init(Context context) {
        // Only the first call with a non-null context does anything; later calls return at once.
        if (initialized || context == null) {
            return;
        }
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_UID, null);
        if (stored != null) {
            // A stored id replaces any id getUID made before init.
            uid = stored;
        } else {
            // getUID creates the id if none exists yet; apply writes it to disk asynchronously.
            preferences.edit().putString(KEY_UID, getUID()).apply();
        }
        initialized = true;
    }

    public synchronized boolean initialized() {
        return initialized;
    }

    public synchronized String getUID() {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        return uid;
    }
}
