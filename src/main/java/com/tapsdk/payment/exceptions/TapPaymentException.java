/*
 * Converts any failure into a plain code-and-message pair for callers; it is not itself a
 * Throwable and cannot be thrown. Server errors are parsed for their own code, and every other
 * case gets ERROR_CODE_UNKNOWN.
 */
package com.tapsdk.payment.exceptions;

import android.util.Pair;

import com.tapsdk.payment.constants.Constants;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.util.HttpUtil;

public class TapPaymentException {

  public int code;
  public String message;

  public TapPaymentException(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public TapPaymentException(Throwable e) {
    if (e instanceof ServerException) {
      try {
        Pair<Integer, String> errMsg = HttpUtil.parseServerException((ServerException) e);
        // The parser reports -1 when it finds no server code, and that is mapped to the shared
        // unknown code.
        if (errMsg.first == -1) {
          this.code = Constants.PaymentError.ERROR_CODE_UNKNOWN;
        } else {
          this.code = errMsg.first;
        }

        this.message = errMsg.second;
      } catch (Exception exception) {
        this.code = Constants.PaymentError.ERROR_CODE_UNKNOWN;
        this.message = "parse server response error:" + exception.getMessage();
      }
    } else {
      this.code = Constants.PaymentError.ERROR_CODE_UNKNOWN;
      // When the throwable has no message, the code falls back to toString(), which at least gives
      // the class name.
      if (e.getMessage() != null) {
        this.message = e.getMessage();
      } else {
        this.message = e.toString();
      }
    }
  }

  @Override
  public String toString() {
    return "TapPaymentException{"
        + "code=" + code
        + ", message='" + message + '\''
        + '}';
  }
}
