/*
 * Supplies the account's access token directly and its user info asynchronously, as an Observable
 * map.
 */
package com.tds.common.entities;

import java.util.Map;

import rx.Observable;

/**
 * Hands a module the current account: its token and its user info (key "user_id").
 */
public interface TapAccountProvider {
    AccessToken getAccessToken();

    Observable<Map<String, String>> getUserInfo();
}
