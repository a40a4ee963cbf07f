package com.tds.common.bridge;

/**
 * Marks an interface that the bridge can call; the interface carries the bridge annotations.
 */
public interface IBridgeService {
}
