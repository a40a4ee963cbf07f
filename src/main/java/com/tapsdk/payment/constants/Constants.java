/*
 * Groups fixed values for the payment code in nested static holder classes: server and web base
 * addresses for a CN and an IO region, a SKU request cap, billing result codes and fallback error
 * values.
 */
package com.tapsdk.payment.constants;

public class Constants {
  public static class Api {
    public static final String SDK_NAME = "TapPayment";

    public static final String BASE_SERVER_URL_CN = "https://server-cn.example";
    public static final String BASE_WEB_URL_CN = "https://payment-cn.example";

    public static final String BASE_SERVER_URL_IO = "https://server-intl.example";
    public static final String BASE_WEB_URL_IO = "https://server-intl.example";
  }

  public static class Sku {
    public static final int MAXIMUM_REQUEST_COUNT = 1000;
  }

  public static class BillingResponse {
    /**
     * Success
     */
    public static final int COMPLETE = 0;

    public static final int ERROR = 1;
  }

  public static class PaymentError {

    public static final String ERROR_MESSAGE_DEFAULT = "unknown";
    /**
     * TapPaymentException uses this code whenever a failure carries no usable server code.
     */
    public static final int ERROR_CODE_UNKNOWN = 19999;

  }
}
