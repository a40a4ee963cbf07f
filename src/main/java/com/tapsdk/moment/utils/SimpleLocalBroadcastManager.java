/*
 * Holds one receiver for the whole process behind an eager singleton. Senders call sendBroadcast,
 * and the receiver, read once per send, handles the action inline. Registering overwrites the slot
 * and unregistering empties it, so only the last receiver registered hears anything.
 */
package com.tapsdk.moment.utils;

import java.util.Collections;
import java.util.Map;

/**
 * Carries moment actions from the screen to TapMoment inside the process. There is one receiver
 * slot, and a broadcast reaches the receiver synchronously on the sender's thread.
 */
public class SimpleLocalBroadcastManager {

    private static final SimpleLocalBroadcastManager INSTANCE = new SimpleLocalBroadcastManager();

    /**
     * Volatile, so a receiver registered on one thread is seen by senders on other threads.
     */
    private volatile BroadcastReceiver receiver;

    private SimpleLocalBroadcastManager() {
    }

    public static SimpleLocalBroadcastManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the receiver registered before.
     */
    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        receiver = null;
    }

    /**
     * Sends the action with no params; the receiver gets an empty map.
     */
    public void sendBroadcast(String action) {
        sendBroadcast(action, Collections.<String, String>emptyMap());
    }

    /**
     * Dropped when no receiver is registered.
     */
    public void sendBroadcast(String action, Map<String, String> params) {
        // Read into a local once, so an unregister during the send cannot null the receiver
        // between the check and the call.
        BroadcastReceiver current = receiver;
        if (current != null) {
            current.onReceive(action, params);
        }
    }

    public interface BroadcastReceiver {
        void onReceive(String action, Map<String, String> params);
    }
}
