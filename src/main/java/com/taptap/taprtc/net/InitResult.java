/*
 * Immutable pair of strings from initialize, held as given with nulls included; the user id is a
 * plain string here, not a UserID.
 */
package com.taptap.taprtc.net;

/**
 * The RTC server's answer to initialize: the voice provider's app id and the RTC user id.
 */
public class InitResult {

    private final String providerId;
    private final String userId;

    public InitResult(String providerId, String userId) {
        this.providerId = providerId;
        this.userId = userId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUserId() {
        return userId;
    }
}
