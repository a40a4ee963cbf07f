/*
 * Gson fills it from the play/sync answer.
 */
package com.tapsdk.antiaddiction.entities.response;

/**
 * Play time left today after a sync, in seconds; -1 means no limit.
 */
public class PlayTimeResult {
    public int remainingSeconds;
}
