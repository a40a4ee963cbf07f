/*
 * Fetches product details with a GET to the skus endpoint and turns the reply's data.list into
 * SkuDetails objects. querySkuDetailAsync reuses the list query with a one-id list and narrows the
 * result to its first entry. Parse failures, and an empty list for the single query, end the
 * stream through onError rather than being emitted.
 */
package com.tapsdk.payment.model;

import android.text.TextUtils;

import com.tapsdk.payment.entities.SkuDetails;
import com.tds.common.net.Skynet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Queries products from the payment server through the "TapPayment" client that
 * TapPaymentImpl registers with Skynet at init.
 */
public class SkuModel {
    public static final String SKUS_PATH = "/payment/v1/skus";

    /**
     * Emits the one product, or fails with "sku not found" when the server does not know it.
     */
    public Observable<SkuDetails> querySkuDetailAsync(String skuId, String clientId, String languageId, String regionId) {
        // With one id, sku_ids is just that id.
        return querySkuDetailsAsync(Collections.singletonList(skuId), clientId, languageId, regionId)
                .map(new Func1<List<SkuDetails>, SkuDetails>() {
                    @Override
                    public SkuDetails call(List<SkuDetails> skuDetailsList) {
                        // Example: an id the server does not return gives an empty list, so this
                        // throws and the Observable ends in onError.
                        if (skuDetailsList.isEmpty()) {
                            throw new RuntimeException("sku not found");
                        }
                        // Only the first entry is emitted.
                        return skuDetailsList.get(0);
                    }
                });
    }

    /**
     * Emits the known products in the order asked for. A non-2xx answer fails with ServerException.
     */
    public Observable<List<SkuDetails>> querySkuDetailsAsync(List<String> skuIds, String clientId, String languageId, String regionId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);
        // Example: ids "a" and "b" are sent as "a,b"; an empty list sends "".
        params.put("sku_ids", TextUtils.join(",", skuIds));
        params.put("language_id", languageId);
        params.put("region_id", regionId);
        return Skynet.getInstance().getTdsApiClient("TapPayment")
                .getAsync(SKUS_PATH, params, null)
                .map(new Func1<String, List<SkuDetails>>() {
                    @Override
                    public List<SkuDetails> call(String body) {
                        try {
                            // Throws JSONException when data or list is missing.
                            JSONArray list = new JSONObject(body).getJSONObject("data").getJSONArray("list");
                            List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
                            for (int i = 0; i < list.length(); i++) {
                                // Each element has to be a JSON object; the products keep the
                                // order of the reply.
                                skuDetailsList.add(new SkuDetails(list.getJSONObject(i)));
                            }
                            return skuDetailsList;
                        } catch (JSONException e) {
                            // Wrapped the same way as in OrderModel, so a parse failure reaches
                            // onError.
                            throw Exceptions.propagate(e);
                        }
                    }
                });
    }
}
