/*
 * Wraps an order-creation response: payUrl comes from "pay_return_content", or is "" when that key
 * is absent.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import org.json.JSONObject;

/**
 * 创建订单的返回结果
 */
@Keep
public class CreateOrderResult {
  public String payUrl;

  public CreateOrderResult(JSONObject json) {
    this.payUrl = json.optString("pay_return_content");
  }
}
