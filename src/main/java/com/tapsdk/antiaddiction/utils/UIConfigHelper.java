/*
 * One shared, mutable instance; the prompt field starts out null.
 */
package com.tapsdk.antiaddiction.utils;

import com.tapsdk.antiaddiction.entities.Prompt;

/**
 * Texts that replace the layouts' own; null keeps the layout's.
 */
public enum UIConfigHelper {
    INSTANCE;

    public Prompt tapAuthorizationTipsPrompt;
}
