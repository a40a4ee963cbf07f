/*
 * Callback contract for one WebSocket connection: opened, text received, closed with code, reason
 * and whether the peer closed, or failed.
 */
package com.tds.common.websocket;

/**
 * Told of one WebSocket connection's events; called on the connection's own thread.
 */
public interface WebSocketEventListener {
    void onOpen();

    /**
     * A text frame, unchanged.
     */
    void onMessage(String content);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception exception);
}
