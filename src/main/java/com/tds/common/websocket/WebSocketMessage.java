/*
 * Holds the enum naming message types that listeners can register for.
 */
package com.tds.common.websocket;

/**
 * The kinds of message a listener registers for.
 */
public class WebSocketMessage {

    public enum Type {
        MESSAGE_TYPE_TAP_FRIEND
    }
}
