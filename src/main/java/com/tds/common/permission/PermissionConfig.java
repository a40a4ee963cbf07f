/*
 * Immutable holder of the seven strings TdsPermission shows in its two dialogs; every field is set
 * once by the constructor and read directly.
 */
package com.tds.common.permission;

/**
 * Texts of the two permission dialogs: the rationale shown before the system request ("intent")
 * and the tip that leads to the app's settings page after a permission is denied for good.
 */
public class PermissionConfig {
    public final String intentTitle;
    public final String intentReason;
    /**
     * Positive button of the rationale dialog; pressing it starts the system request.
     */
    public final String intentConfirm;
    public final String tipTitle;
    public final String tipReason;
    /**
     * Negative button text, shared by both dialogs.
     */
    public final String cancel;
    /**
     * Positive button of the tip dialog; pressing it opens the app's settings page.
     */
    public final String tipConfirm;

    public PermissionConfig(String intentTitle, String intentReason, String intentConfirm,
                            String tipTitle, String tipReason, String cancel, String tipConfirm) {
        this.intentTitle = intentTitle;
        this.intentReason = intentReason;
        this.intentConfirm = intentConfirm;
        this.tipTitle = tipTitle;
        this.tipReason = tipReason;
        this.cancel = cancel;
        this.tipConfirm = tipConfirm;
    }
}
