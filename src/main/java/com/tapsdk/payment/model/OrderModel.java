/*
 * Starts a purchase from one set of flow params in two ways. createPayUrl builds the cashier url
 * locally. createOrder posts the same params to the orders endpoint and parses the reply's data
 * object. Both begin with generateQueryParams and then add client fields.
 */
package com.tapsdk.payment.model;

import android.text.TextUtils;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.Skynet;
import com.tds.common.net.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Builds the CN cashier url, and creates orders on the payment server (other regions) through the
 * "TapPayment" client that TapPaymentImpl registers with Skynet at init.
 */
public class OrderModel {
    public static final String ORDERS_PATH = "/payment/v1/orders";

    /**
     * The cashier url with the flow's query params plus the app and the user's session; empty
     * values are left out.
     */
    public String createPayUrl(String webUrl, String clientId, String clientToken, BillingFlowParams params, String sessionToken) {
        // Adds to the map that generateQueryParams returns; a key it already holds is overwritten.
        // Example: an empty clientToken leaves out client_token entirely.
        Map<String, String> query = params.generateQueryParams();
        putIfNotEmpty(query, "client_id", clientId);
        putIfNotEmpty(query, "client_token", clientToken);
        putIfNotEmpty(query, "session_token", sessionToken);
        return HttpUtil.buildUrl(webUrl, query);
    }

    /**
     * Posts the flow's params plus the client id; the result holds the cashier url the server
     * issued for the order.
     */
    public Observable<CreateOrderResult> createOrder(TapConfig tapConfig, BillingFlowParams params) {
        Map<String, String> fields = params.generateQueryParams();
        // Added without the empty check that createPayUrl applies.
        fields.put("client_id", tapConfig.clientId);
        return Skynet.getInstance().getTdsApiClient("TapPayment")
                .postAsync(ORDERS_PATH, null, null, new JSONObject(fields))
                .map(new Func1<String, CreateOrderResult>() {
                    @Override
                    public CreateOrderResult call(String body) {
                        try {
                            // The order is expected under "data"; a body that is not JSON, or one
                            // without that object, throws JSONException.
                            return new CreateOrderResult(new JSONObject(body).getJSONObject("data"));
                        } catch (JSONException e) {
                            // Exceptions.propagate wraps the checked exception in a
                            // RuntimeException, so it ends the stream through onError.
                            throw Exceptions.propagate(e);
                        }
                    }
                });
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both are left out.
     */
    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
