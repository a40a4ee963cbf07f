/*
 * Turns any Throwable into a code and a message for Callback.onError: server errors keep their
 * parsed code, and everything else gets ERROR_CODE_UNKNOWN.
 */
package com.tapsdk.billboard.exceptions;

import android.util.Pair;

import com.tds.common.net.exception.ServerException;
import com.tds.common.net.util.HttpUtil;

/**
 * A plain code-and-message holder, not a Throwable, so it cannot be thrown.
 */
public class TapBillboardException {
    public static final int ERROR_CODE_UNKNOWN = 19999;

    public int code;
    public String message;

    /**
     * e must be non-null.
     */
    public TapBillboardException(Throwable e) {
        if (e instanceof ServerException) {
            try {
                Pair<Integer, String> errMsg = HttpUtil.parseServerException((ServerException) e);
                // A parsed code of -1 becomes ERROR_CODE_UNKNOWN.
                this.code = errMsg.first == -1 ? ERROR_CODE_UNKNOWN : errMsg.first;
                this.message = errMsg.second;
            } catch (Exception exception) {
                this.code = ERROR_CODE_UNKNOWN;
                this.message = "parse server response error:" + exception.getMessage();
            }
        } else {
            this.code = ERROR_CODE_UNKNOWN;
            // A null message falls back to toString(), for example the class name for a bare
            // NullPointerException.
            this.message = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }
}
