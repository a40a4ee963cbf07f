/*
 * Registered through TapBillboard.registerCustomLinkListener and removed through
 * unRegisterCustomLinkListener.
 */
package com.tapsdk.billboard;

/**
 * Told of each link in the panel whose scheme is not http or https; the panel does not open it.
 */
public interface CustomLinkListener {
    void onCustomUrlClick(String url);
}
