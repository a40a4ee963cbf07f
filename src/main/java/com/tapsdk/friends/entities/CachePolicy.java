/*
 * Two-value setting, carried by ThirdPartyFriendRequestConfig, choosing network-only or
 * cache-first loading.
 */
package com.tapsdk.friends.entities;

public enum CachePolicy {
    ONLY_NETWORK,
    CACHE_ELSE_NETWORK
}
