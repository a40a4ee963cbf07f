/*
 * Implements the bridge by turning string and JSON arguments into SDK calls and SDK results back
 * into JSON strings. init parses the config, builds a TapConfig with an optional payment section,
 * and gives TapPayment a session-token provider that reads a shared property holder. queryProducts
 * and launchBillingFlow wrap the bridge callback in SDK callbacks, and each of those reports
 * through callback.onResult with a single JSON string.
 */
package com.tapsdk.payment.wrapper;

import android.app.Activity;

import com.tapsdk.payment.ListCallback;
import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.TapPayment;
import com.tapsdk.payment.entities.GoodsConfig;
import com.tapsdk.payment.entities.GoodsPrice;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;
import com.tds.common.wrapper.TapPropertiesHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TDSPaymentServiceImpl implements TDSPaymentService {

    private boolean initialized = false;
    /**
     * A malformed outer config is logged and TapPayment.init is never reached; a missing or bad
     * paymentConfig is only logged, and the SDK is still initialized without it.
     */
    @Override
    public void init(Activity activity, String initConfig) {
        TapPaymentLogger.d(String.format("TapPayment Unity Bridge init config:%s", initConfig));
        try {
            // The opt calls turn absent keys into an empty string or false, so a config with no
            // isCN selects region type 1.
            JSONObject obj = new JSONObject(initConfig);
            // region type: 0 for CN, 1 otherwise
            TapConfig.Builder tapConfigBuilder = new TapConfig.Builder()
                    .withAppContext(activity)
                    .withClientId(obj.optString("clientID"))
                    .withClientToken(obj.optString("clientToken"))
                    .withRegionType(obj.optBoolean("isCN") ? 0 : 1);

            try {
                // getJSONObject, unlike the opt calls, throws when the key is absent or is not an
                // object, which sends control to the catch below.
                JSONObject paymentConfig = obj.getJSONObject("paymentConfig");

                TapPaymentConfig tapPaymentConfig = new TapPaymentConfig.Builder()
                        .withRegionId(paymentConfig.optString("regionId"))
                        .withLanguage(paymentConfig.optString("language"))
                        .withWXAuthorizedDomainName(paymentConfig.optString("wxAuthorizedDomainName"))
                        .build();

                tapConfigBuilder.withTapPaymentConfig(tapPaymentConfig);

            }catch (Exception e){
                TapPaymentLogger.e("Extract TapPaymentConfig fail");
            }

            TapConfig tapConfig = tapConfigBuilder.build();

            TapPayment.init(activity.getApplication(), tapConfig, new TDSUserProvider() {
                @Override
                public String getSessionToken() {
                    // The token is read from the holder on every call rather than captured at
                    // init, so a session token set later is still picked up.
                    TapPropertiesHolder tapPropertiesHolder = TapPropertiesHolder.INSTANCE;
                    TapPaymentLogger.d("Achievement GetAccessToken" + tapPropertiesHolder.getProperty("sessionToken"));
                    return tapPropertiesHolder.getProperty("sessionToken");
                }
            });


            //标记初始化完成
            initialized = true;
        } catch (JSONException e) {
            TapPaymentLogger.e(e.toString());
        }


    }

    @Override
    public int isReady() {
        return TapPayment.isReady()? 1:0;
    }

    @Override
    public void queryProducts(String[] skuIds, final BridgeCallback callback) {
        TapPaymentLogger.d(String.format("TapPayment Unity Bridge queryProducts config:%s", Arrays.toString(skuIds)));

        // Arrays.asList throws NullPointerException for a null skuIds before any SDK callback
        // exists, so callback never fires in that case.
        TapPayment.queryProducts(Arrays.asList(skuIds), new ListCallback<SkuDetails>() {
            @Override
            public void onSuccess(List<SkuDetails> list) {

                // Success and failure share one shape with the keys error and list, and the unused
                // key is present with a null value.
                Map<String, Object> result = new HashMap<>();
                result.put("error", null);
                result.put("list", list);

                TapPaymentLogger
                        .d(String.format("TapPayment queryProducts config:%s",BridgeJsonHelper.object2JsonString(result)));
                callback.onResult(BridgeJsonHelper.object2JsonString(result));
            }

            @Override
            public void onError(TapPaymentException e) {
                Map<String, Object> result = new HashMap<>();
                // The error is stored as the JSONObject's toString(), so in the outer JSON it is a
                // string value rather than a nested object.
                JSONObject error = new JSONObject();
                try {
                    error.put("code", e.code);
                    error.put("error_description", e.message);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                result.put("error", error.toString());
                result.put("list", null);
                TapPaymentLogger
                        .d(String.format("TapPayment queryProducts onError:%s",BridgeJsonHelper.object2JsonString(result)));
                callback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    /**
     * Any failure while rebuilding the product, including malformed skuDetails, is only logged,
     * and callback is then never called.
     */
    @Override
    public void launchBillingFlow(Activity activity, String skuDetails, String roleId, String serverId, String extra, final BridgeCallback callback) {
        TapPaymentLogger.d(String.
                format("TapPayment Unity Bridge launchBillingFlow skuDetails:%s roleId:%s serverId:%s extra:%s",
                        skuDetails, roleId, serverId, extra));
        try {
            JSONObject json = new JSONObject(skuDetails);
            SkuDetails details = new SkuDetails();
            details.goodsOpenId = json.optString("goodsOpenId");
            // optInt yields 0 when goodsType is absent or cannot be converted.
            details.goodsType = json.optInt("goodsType");
            // Both nested objects are always created, so details never has null goodsConfig or
            // goodsPrice even when the JSON lacks those blocks.
            details.goodsConfig = new GoodsConfig();
            details.goodsPrice = new GoodsPrice();

            JSONObject goodsConfig = json.optJSONObject("goodsConfig");

            // optJSONObject returns null for a missing or non-object value, which leaves the
            // defaults untouched.
            if (goodsConfig != null){
                details.goodsConfig.languageId = goodsConfig.optString("languageId");
                details.goodsConfig.goodsName = goodsConfig.optString("goodsName");
                details.goodsConfig.goodsDescription = goodsConfig.optString("goodsDescription");
            }

            JSONObject goodsPrice = json.optJSONObject("goodsPrice");

            if (goodsPrice != null){
                details.goodsPrice.regionId = goodsPrice.optString("regionId");
                details.goodsPrice.goodsPriceAmount = goodsPrice.optString("goodsPriceAmount");
                details.goodsPrice.goodsPriceCurrency = goodsPrice.optString("goodsPriceCurrency");
            }
            TapPaymentLogger
                    .d(String.format("TapPayment launchBillingFlow skuDetails:%s roleId:%s serverId:%s extra:%s"
                            , details.toString(), roleId, serverId, extra));


            // Each onPurchaseUpdated call is forwarded as one JSON string holding responseCode and
            // message.
            TapPayment.launchBillingFlow(activity, details, roleId, serverId, extra, new PurchaseCallback() {
                @Override
                public void onPurchaseUpdated(int code, String msg) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("responseCode", code);
                    result.put("message", msg);
                    callback.onResult(BridgeJsonHelper.object2JsonString(result));
                }
            });

        } catch (Exception e) {
            TapPaymentLogger.e(e.toString());
        }
    }

    @Override
    public void switchLanguage(String languageId) {
        // languageId is passed on unchanged, with no check here.
        TapPayment.switchLanguage(languageId);
    }

}
