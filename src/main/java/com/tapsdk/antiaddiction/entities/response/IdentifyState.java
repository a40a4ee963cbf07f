/*
 * Gson fills it from the identify answers; IdentifyModel keeps it as JSON for standalone mode.
 */
package com.tapsdk.antiaddiction.entities.response;

/**
 * A user's real-name state: 0 verified, 1 under review, any other value not verified. The token is
 * empty unless verified.
 */
public class IdentifyState {
    public int identifyState;
    public String antiAddictionToken = "";
    public int ageLimit = -1;
    public boolean hasAuthRecord;
}
