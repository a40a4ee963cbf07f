package com.tapsdk.antiaddiction.entities.response;

/**
 * Answer to a recorded payment.
 */
public class SubmitPayResult {
}
