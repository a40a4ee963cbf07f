/*
 * Callback the panel invokes after reporting its close event.
 */
package com.tapsdk.billboard;

public interface UserInteraction {
    void onClose();
}
