/*
 * Holds the inputs of one purchase flow and turns them into request query parameters. A caller
 * fills a Builder, whose build() checks that clientId and skuId are non-empty and copies the other
 * values into a new instance through its setters. generateQueryParams() then maps each non-empty
 * field to its wire key. Unset builder values default to "", so they reach the instance as empty
 * strings and are dropped from the map. The public setters and fields allow changes after build(),
 * and the map reflects whatever the fields hold when it is called.
 */
package com.tapsdk.payment.entities;

import java.util.HashMap;
import java.util.Map;

public class BillingFlowParams {
  // common
  private static final String QUERY_PARAM_EXTRA = "extra";
  private static final String QUERY_PARAM_XUA = "xua";

  // must
  private static final String QUERY_PARAM_SKU_ID = "sku_id";

  // optional
  private static final String QUERY_PARAM_SERVER_ID = "server_id";
  private static final String QUERY_PARAM_ROLE_ID = "role_id";
  private static final String QUERY_PARAM_LANGUAGE_ID = "language_id";
  private static final String QUERY_PARAM_REGION_ID = "region_id";
  private static final String QUERY_PARAM_SKU_NAME = "good_name";
  private static final String QUERY_PARAM_SKU_DESC = "good_desc";
  private static final String QUERY_PARAM_GOOD_PRICE_AMOUNT = "good_price_amount";
  private static final String QUERY_PARAM_GOOD_PRICE_CURRENCY = "good_price_currency";


  /**
   * Fields without an initializer start as null when the class is constructed directly, and the
   * rest start as "". generateQueryParams() treats null and "" the same and omits the key.
   */
  public String extra;

  public String roleId;
  public String serverId;


  // Single sku id.
  public String skuId;

  public String xuaParam = "";

  public String regionId = "";
  public String languageId = "";

  public String skuName = "";
  public String skuDesc = "";
  public String priceAmount = "";
  public String priceCurrency = "";

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setRegionId(String regionId) {
    this.regionId = regionId;
  }

  public void setLanguageId(String languageId) {
    this.languageId = languageId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setSkuDesc(String skuDesc) {
    this.skuDesc = skuDesc;
  }

  public void setPriceAmount(String priceAmount) {
    this.priceAmount = priceAmount;
  }

  public void setSkuName(String skuName) {
    this.skuName = skuName;
  }

  public void setSkuId(String skuId) {
    this.skuId = skuId;
  }

  public void setXuaParam(String xuaParam) {
    this.xuaParam = xuaParam;
  }

  public void setPriceCurrency(String priceCurrency) {
    this.priceCurrency = priceCurrency;
  }

  /**
   * Builds a new HashMap on each call, so the caller may change the result without affecting this
   * object. Its iteration order does not follow the order of the checks below. Example: skuId
   * "gem_100", roleId "r1" and every other field empty or null give {sku_id=gem_100, role_id=r1}.
   */
  public Map<String, String> generateQueryParams() {
    Map<String, String> map = new HashMap<String, String>();
    // A null or empty skuId is skipped here rather than rejected; only build() enforces it.
    if (skuId != null && skuId.length() != 0) {
      map.put(QUERY_PARAM_SKU_ID, skuId);
    }
    if (extra != null && extra.length() != 0) {
      map.put(QUERY_PARAM_EXTRA, extra);
    }
    if (roleId != null && roleId.length() != 0) {
      map.put(QUERY_PARAM_ROLE_ID, roleId);
    }
    if (serverId != null && serverId.length() != 0) {
      map.put(QUERY_PARAM_SERVER_ID, serverId);
    }
    if (regionId != null && regionId.length() != 0) {
      map.put(QUERY_PARAM_REGION_ID, regionId);
    }
    if (languageId != null && languageId.length() != 0) {
      map.put(QUERY_PARAM_LANGUAGE_ID, languageId);
    }
    if (skuName != null && skuName.length() != 0) {
      map.put(QUERY_PARAM_SKU_NAME, skuName);
    }
    if (priceAmount != null && priceAmount.length() != 0) {
      map.put(QUERY_PARAM_GOOD_PRICE_AMOUNT, priceAmount);
    }
    if (priceCurrency != null && priceCurrency.length() != 0) {
      map.put(QUERY_PARAM_GOOD_PRICE_CURRENCY, priceCurrency);
    }
    if (xuaParam != null && xuaParam.length() != 0) {
      map.put(QUERY_PARAM_XUA, xuaParam);
    }
    return map;
  }

  /**
   * Collects values through chained with* calls, each returning this builder, and copies them into
   * a new BillingFlowParams in build(). build() reads the current values each time, so it can be
   * called again after further changes to get another instance.
   */
  public static class Builder {
    /**
     * Every value starts as "", so anything left unset is dropped later by generateQueryParams().
     * Passing null to an optional field has the same effect.
     */
    private String clientId = "";
    private String roleId = "";
    private String serverId = "";
    private String skuId = "";
    private String extra = "";
    private String regionId = "";
    private String languageId = "";
    private String skuName = "";
    private String skuDesc = "";
    private String goodPriceAmount = "";
    private String goodPriceCurrency = "";
    private String xuaParam = "";


    /**
     * build() checks clientId, but no setter receives it, so it never reaches the built object or
     * its query map.
     */
    public Builder withClientId(String clientId) {
      this.clientId = clientId;
      return this;
    }

    public Builder withRoleId(String roleId) {
      this.roleId = roleId;
      return this;
    }

    public Builder withServerId(String serverId) {
      this.serverId = serverId;
      return this;
    }


    public Builder withSkuId(String skuId) {
      this.skuId = skuId;
      return this;
    }

    public Builder withExtra(String extra) {
      this.extra = extra;
      return this;
    }

    public Builder withRegionId(String regionId) {
      this.regionId = regionId;
      return this;
    }

    public Builder withLanguageId(String languageId) {
      this.languageId = languageId;
      return this;
    }

    public Builder withSkuName(String skuName) {
      this.skuName = skuName;
      return this;
    }

    public Builder withSkuDesc(String skuDesc) {
      this.skuDesc = skuDesc;
      return this;
    }

    public Builder withPriceAmount(String goodPriceAmount) {
      this.goodPriceAmount = goodPriceAmount;
      return this;
    }

    public Builder withPriceCurrency(String goodPriceCurrency) {
      this.goodPriceCurrency = goodPriceCurrency;
      return this;
    }

    public Builder withXuaParam(String xuaParam) {
      this.xuaParam = xuaParam;
      return this;
    }

    /**
     * Both checks run before any value is copied. Each failure is a plain RuntimeException whose
     * cause is the IllegalAccessException or the IllegalArgumentException, so callers must catch
     * RuntimeException and read getCause() to tell them apart. Example: new
     * Builder().withClientId("c").build() fails on skuId.
     */
    public BillingFlowParams build() {
      BillingFlowParams params = new BillingFlowParams();
      if (clientId == null || clientId.isEmpty()) {
        throw new RuntimeException(new IllegalAccessException("clientId can't be null"));
      }
      if (skuId == null || skuId.isEmpty()) {
        throw new RuntimeException(new IllegalArgumentException("skuId can't be null"));
      }
      // Every remaining builder value is copied, including empty ones; emptiness is judged only
      // later in generateQueryParams().
      params.setSkuId(skuId);
      params.setRoleId(roleId);
      params.setServerId(serverId);
      params.setExtra(extra);
      params.setRegionId(regionId);
      params.setLanguageId(languageId);
      params.setSkuName(skuName);
      params.setSkuDesc(skuDesc);
      params.setPriceAmount(goodPriceAmount);
      params.setPriceCurrency(goodPriceCurrency);
      params.setXuaParam(xuaParam);
      return params;
    }
  }
}
