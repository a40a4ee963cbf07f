/*
 * One eagerly created instance keeps a concurrent name-to-client map, so modules register and look
 * up clients from any thread.
 */
package com.tds.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API clients of the modules, each registered under its SDK name.
 */
public class Skynet {
    private static final Skynet INSTANCE = new Skynet();

    private final Map<String, TdsApiClient> clients = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the client under the name, replacing one registered before.
     */
    public void registerTdsClient(String name, TdsApiClient client) {
        // The concurrent map rejects null, so a null name or client throws NullPointerException.
        clients.put(name, client);
    }

    /**
     * Returns the client registered under the name, or null if none is.
     */
    public TdsApiClient getTdsApiClient(String name) {
        return clients.get(name);
    }
}
