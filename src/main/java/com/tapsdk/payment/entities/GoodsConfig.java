/*
 * Carries a product's localized name and description for one language. It reads and writes JSON
 * with the same keys, so toJson() output can be fed back into the JSON constructor.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GoodsConfig implements Serializable {
  public String languageId;
  public String goodsName;
  public String goodsDescription;

  public GoodsConfig() {
  }

  /**
   * A null object leaves all fields null. When the object exists but a key is missing, optString
   * gives "" for that field.
   */
  public GoodsConfig(JSONObject json) {
    if (json == null) {
      return;
    }
    this.languageId = json.optString("language_id");
    this.goodsName = json.optString("goods_name");
    this.goodsDescription = json.optString("goods_description");
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    // put with a null value removes the key, so a field that is null is left out of the output.
    json.put("language_id", languageId);
    json.put("goods_name", goodsName);
    json.put("goods_description", goodsDescription);
    return json;
  }

  @Override
  public String toString() {
    return "GoodsConfig{"
        + "languageId='" + languageId + '\''
        + ", goodsName='" + goodsName + '\''
        + ", goodsDescription='" + goodsDescription + '\''
        + '}';
  }
}
