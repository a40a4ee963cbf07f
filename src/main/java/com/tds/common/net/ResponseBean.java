/*
 * Public fields let a JSON mapper fill it; data is null when absent.
 */
package com.tds.common.net;

/**
 * The servers' answer: {"success":bool,"data":...}.
 */
public class ResponseBean<T> {
    public boolean success;
    public T data;
}
