/*
 * Callers must treat a null token from getSessionToken as logged out.
 */
package com.tds.common.entities;

/**
 * Hands a module the current user's session token, or null when no one is logged in.
 */
public interface TDSUserProvider {
    String getSessionToken();
}
