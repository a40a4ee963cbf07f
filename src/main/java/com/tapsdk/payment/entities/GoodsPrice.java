/*
 * Carries a product's price for one region. It reads and writes JSON with the same keys, so
 * toJson() output can be fed back into the JSON constructor.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GoodsPrice implements Serializable {
  public String regionId;
  public String goodsPriceAmount;
  public String goodsPriceCurrency;

  public GoodsPrice() {
  }

  /**
   * A null object leaves all fields null. When the object exists but a key is missing, optString
   * gives "" for that field.
   */
  public GoodsPrice(JSONObject json) {
    if (json == null) {
      return;
    }
    this.regionId = json.optString("region_id");
    this.goodsPriceAmount = json.optString("goods_price_amount");
    this.goodsPriceCurrency = json.optString("goods_price_currency");
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    // put with a null value removes the key, so a field that is null is left out of the output.
    json.put("region_id", regionId);
    json.put("goods_price_amount", goodsPriceAmount);
    json.put("goods_price_currency", goodsPriceCurrency);
    return json;
  }

  @Override
  public String toString() {
    return "GoodsPrice{"
        + "regionId='" + regionId + '\''
        + ", goodsPriceAmount='" + goodsPriceAmount + '\''
        + ", goodsPriceCurrency='" + goodsPriceCurrency + '\''
        + '}';
  }
}
