package com.taptap.pay.sdk.library.exceptions;

/**
 * Base of the exceptions the licence check throws to the game.
 */
public class TapTapBaseException extends Exception {
}
