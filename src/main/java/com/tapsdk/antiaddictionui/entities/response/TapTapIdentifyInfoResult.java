/*
 * The reply body that fetchTapTapIdentifyInfo in TapTapModel parses into this type.
 */
package com.tapsdk.antiaddictionui.entities.response;

/**
 * TapTap's answer for the signed-in account's real-name record: a one-time code for the
 * anti-addiction server.
 */
public class TapTapIdentifyInfoResult {
    public String code;
}
