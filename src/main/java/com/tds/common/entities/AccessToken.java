/*
 * Plain holder for an access token's fields, with @Keep so its name is retained.
 */
package com.tds.common.entities;

import com.tds.common.annotation.Keep;

/**
 * An access token: a session token on its own, or a TapTap MAC token with its key.
 */
@Keep
public class AccessToken {
    public String kid;
    public String accessToken;
    public String tokenType;
    public String macKey;
    public String macAlgorithm;

    /**
     * Leaves every field null, to be set one by one.
     */
    public AccessToken() {
    }

    /**
     * Sets only accessToken; the MAC fields stay null.
     */
    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
