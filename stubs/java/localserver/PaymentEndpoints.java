// Stand-in for the payment server and its web cashier page: a product catalogue per client,
// filled by the run or test, and orders kept in memory. Orders need a user session and are never
// marked paid; the cashier page always answers unpaid.
package localserver;

import com.tapsdk.payment.model.OrderModel;
import com.tapsdk.payment.model.SkuModel;

import cn.leancloud.LCUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * GET {@link SkuModel#SKUS_PATH}, POST {@link OrderModel#ORDERS_PATH} and the cashier page at
 * GET {@link #CASHIER_PATH}. Replies use the envelope {"success":..,"data":..}.
 */
public class PaymentEndpoints {
    /** The cashier page's path, where TapPaymentImpl's web url points. */
    private static final String CASHIER_PATH = "/payment/cashier";
    private static final String[] ORDER_FIELDS = {"client_id", "sku_id", "role_id", "server_id", "extra",
            "region_id", "language_id", "good_name", "good_price_amount", "good_price_currency"};
    private static final Map<String, Map<String, Sku>> CATALOGUES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();

    public PaymentEndpoints(LocalServer server) {
        server.route("GET", SkuModel.SKUS_PATH, (request, path) -> querySkus(request))
                .route("POST", OrderModel.ORDERS_PATH, (request, path) -> createOrder(request))
                .route("GET", CASHIER_PATH, (request, path) -> cashierPage(request));
    }

    /**
     * Adds (or replaces) a product in the client's catalogue; give it configs and prices.
     */
    public static Sku addSku(String clientId, String skuId, int goodsType) {
        Sku sku = new Sku(skuId, goodsType);
        CATALOGUES.computeIfAbsent(clientId, id -> new ConcurrentHashMap<>()).put(skuId, sku);
        return sku;
    }

    /**
     * The stored order's fields, its "status" and the "user_id" that placed it; null if unknown.
     */
    public static Map<String, String> order(String orderId) {
        return ORDERS.get(orderId);
    }

    public static class Sku {
        final String skuId;
        final int goodsType;
        final List<Map<String, String>> configs = Collections.synchronizedList(new ArrayList<>());
        final List<Map<String, String>> prices = Collections.synchronizedList(new ArrayList<>());

        Sku(String skuId, int goodsType) {
            this.skuId = skuId;
            this.goodsType = goodsType;
        }

        public Sku config(String languageId, String goodsName, String goodsDescription) {
            configs.add(fields("language_id", languageId, "goods_name", goodsName, "goods_description", goodsDescription));
            return this;
        }

        public Sku price(String regionId, String amount, String currency) {
            prices.add(fields("region_id", regionId, "goods_price_amount", amount, "goods_price_currency", currency));
            return this;
        }

        /**
         * The product with the config of the language and the price of the region, else the first of each.
         */
        JSONObject toJson(String languageId, String regionId) throws Exception {
            JSONObject json = new JSONObject().put("goods_open_id", skuId).put("goods_type", goodsType);
            Map<String, String> config = pick(configs, "language_id", languageId);
            Map<String, String> price = pick(prices, "region_id", regionId);
            return json.putOpt("goods_config", config == null ? null : new JSONObject(config))
                    .putOpt("goods_price", price == null ? null : new JSONObject(price));
        }

        private static Map<String, String> pick(List<Map<String, String>> options, String key, String value) {
            synchronized (options) {
                for (Map<String, String> option : options) {
                    if (option.get(key).equals(value)) {
                        return option;
                    }
                }
                return options.isEmpty() ? null : options.get(0);
            }
        }
    }

    private static MockResponse querySkus(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String clientId = url.queryParameter("client_id");
        String skuIds = url.queryParameter("sku_ids");
        if (isEmpty(clientId) || isEmpty(skuIds)) {
            return error(400, "invalid_request", "client_id and sku_ids are required");
        }
        String[] ids = skuIds.split(",");
        if (ids.length > 1000) {
            return error(400, "invalid_request", "at most 1000 sku_ids");
        }
        JSONArray list = new JSONArray();
        for (String id : ids) {
            Sku sku = find(clientId, id);
            if (sku != null) {
                list.put(sku.toJson(url.queryParameter("language_id"), url.queryParameter("region_id")));
            }
        }
        return ok(new JSONObject().put("list", list));
    }

    private static MockResponse createOrder(RecordedRequest request) throws Exception {
        LCUser user = LCUser.findBySessionToken(request.getHeader("X-LC-Session"));
        if (user == null) {
            return error(401, "unauthorized", "a valid X-LC-Session is required");
        }
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        Map<String, String> fields = new LinkedHashMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, body.getString(key));
        }
        if (find(fields.get("client_id"), fields.get("sku_id")) == null) {
            return error(400, "sku_not_found", "unknown sku " + fields.get("sku_id"));
        }
        String cashierUrl = request.getRequestUrl().newBuilder().encodedPath(CASHIER_PATH).query(null)
                .addQueryParameter("order_id", storeOrder(fields, user)).build().toString();
        return ok(new JSONObject().put("pay_return_content", cashierUrl));
    }

    /**
     * The page reports through the SDK's "TapPayment" JavaScript interface. A CN visit
     * (purchase_ref: the Base64url of the purchase query) places the order first; it needs the
     * user's session_token and a known sku.
     */
    private static MockResponse cashierPage(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String orderId = url.queryParameter("order_id");
        String purchaseRef = url.queryParameter("purchase_ref");
        String failure = "order not found";
        if (purchaseRef != null) {
            HttpUrl purchase = HttpUrl.get("http://cashier/?"
                    + new String(Base64.getUrlDecoder().decode(purchaseRef), StandardCharsets.UTF_8));
            Map<String, String> fields = new LinkedHashMap<>();
            for (String name : purchase.queryParameterNames()) {
                fields.put(name, purchase.queryParameter(name));
            }
            LCUser user = LCUser.findBySessionToken(fields.get("session_token"));
            if (user == null) {
                failure = "invalid session";
            } else if (find(fields.get("client_id"), fields.get("sku_id")) == null) {
                failure = "unknown sku " + fields.get("sku_id");
            } else {
                orderId = storeOrder(fields, user);
            }
        }
        Map<String, String> order = orderId == null ? null : ORDERS.get(orderId);
        JSONObject result = new JSONObject().put("status", order == null ? "failed" : order.get("status"))
                .putOpt("order_id", order == null ? null : orderId);
        String script = "window.TapPayment.payFail(" + JSONObject.quote(order == null ? failure : order.get("status"))
                + ", " + JSONObject.quote(result.toString()) + ");";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><body><p>Cashier</p><script>\n" + script + "\n</script></body></html>");
    }

    private static String storeOrder(Map<String, String> fields, LCUser user) {
        Map<String, String> order = new LinkedHashMap<>();
        for (String field : ORDER_FIELDS) {
            if (fields.get(field) != null) {
                order.put(field, fields.get(field));
            }
        }
        order.put("user_id", user.getObjectId());
        order.put("status", "unpaid");
        String orderId = UUID.randomUUID().toString();
        ORDERS.put(orderId, order);
        return orderId;
    }

    private static Sku find(String clientId, String skuId) {
        Map<String, Sku> catalogue = clientId == null ? null : CATALOGUES.get(clientId);
        return catalogue == null || skuId == null ? null : catalogue.get(skuId);
    }

    private static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static MockResponse ok(JSONObject data) throws Exception {
        return LocalServer.json(200, new JSONObject().put("success", true).put("data", data));
    }

    private static MockResponse error(int status, String error, String description) throws Exception {
        return LocalServer.json(status, new JSONObject().put("success", false).put("data", new JSONObject()
                .put("code", status).put("error", error).put("error_description", description).put("msg", description)));
    }
}
