/*
 * A plain holder for a dialog's four texts; UIConfigHelper keeps one.
 */
package com.tapsdk.antiaddiction.entities;

/**
 * Texts of a prompt dialog.
 */
public class Prompt {
    public String title;
    public String description;
    public String positiveButton;
    public String negativeButton;
}
