/*
 * Describes one purchasable item: an id, a type number, and nested GoodsConfig and GoodsPrice
 * objects, parsed from and written back to JSON.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class SkuDetails implements Serializable {
  public String goodsOpenId;
  public int goodsType;
  public GoodsConfig goodsConfig;
  public GoodsPrice goodsPrice;

  /**
   * json is dereferenced directly and must be non-null. When a nested object is missing,
   * optJSONObject returns null, and the GoodsConfig and GoodsPrice constructors accept that and
   * leave their fields null.
   */
  public SkuDetails(JSONObject json) {
    this.goodsOpenId = json.optString("goods_open_id");
    // optInt gives 0 when the key is missing or not numeric.
    this.goodsType = json.optInt("goods_type");
    this.goodsConfig = new GoodsConfig(json.optJSONObject("goods_config"));
    this.goodsPrice = new GoodsPrice(json.optJSONObject("goods_price"));
  }

  /**
   * goodsConfig stays null here, so getProductDesc() throws NullPointerException until it is set,
   * while toJson() skips null nested objects.
   */
  public SkuDetails() {
  }

  public String getProductDesc() {
    return goodsConfig.goodsDescription;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("goods_open_id", goodsOpenId);
    json.put("goods_type", goodsType);

    if (goodsConfig != null) {
      json.put("goods_config", goodsConfig.toJson());
    }
    if (goodsPrice != null) {
      json.put("goods_price", goodsPrice.toJson());
    }
    return json;
  }

  @Override
  public String toString() {
    return "SkuDetails{"
        + "goodsOpenId='" + goodsOpenId + '\''
        + ", goodsType=" + goodsType
        + ", goodsConfig=" + goodsConfig
        + ", goodsPrice=" + goodsPrice
        + '}';
  }
}
