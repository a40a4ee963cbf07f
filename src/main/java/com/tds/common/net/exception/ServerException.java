/*
 * Carries the status, reason and untouched body of a non-2xx answer; getMessage gives the status
 * and reason joined, such as "404 Not Found", while message holds the reason alone.
 */
package com.tds.common.net.exception;

/**
 * A server answered with a status outside 2xx; the body is kept as it came.
 */
public class ServerException extends Exception {
    public final int statusCode;
    public final String message;
    public final String responseBody;

    public ServerException(int statusCode, String message, String responseBody) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
        this.message = message;
        this.responseBody = responseBody;
    }
}
