/*
 * Gson fills it from the pay/check answer.
 */
package com.tapsdk.antiaddiction.entities.response;

/**
 * Whether a payment is allowed, with the texts to show when it is not.
 */
public class CheckPayResult {
    public boolean status;
    public String title;
    public String description;
}
