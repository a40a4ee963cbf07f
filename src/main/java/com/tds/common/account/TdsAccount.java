/*
 * Base for accounts that sign requests: it holds a token fixed at construction, and each subclass
 * turns that token into headers.
 */
package com.tds.common.account;

import java.util.Map;

/**
 * An account that requests are signed for; T is the type of its token.
 */
public abstract class TdsAccount<T> {
    /**
     * May be null; LCAccount then omits its session header.
     */
    private final T token;

    protected TdsAccount(T token) {
        this.token = token;
    }

    public T getToken() {
        return token;
    }

    /**
     * The headers that authenticate a request for this account.
     */
    public abstract Map<String, String> getAuthHeaders();
}
