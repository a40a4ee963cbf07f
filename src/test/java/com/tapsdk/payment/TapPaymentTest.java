/*
 * Tests product queries, language choice and the purchase flow of TapPayment inside Robolectric,
 * against a LocalServer that serves the mainland and global API hosts and a web host. setUp seeds
 * two products through PaymentEndpoints. A purchase goes through several steps: launch, after
 * moving past the fast-click guard; then a dialog whose WebView loads the cashier URL; then
 * WebCashier runs that URL against the "TapPayment" interface; and finally a "code message"
 * result. The session token comes from the supplier given to init, or from the TDSUser and
 * TapPropertiesHolder in the bootstrap and bridge paths. Product callbacks assert they run on the
 * main thread.
 */
package com.tapsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.ui.TapPaymentDialogFragment;
import com.tds.common.R;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;
import com.tds.common.wrapper.TapPropertiesHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.leancloud.LCUser;
import localserver.LocalServer;
import localserver.PaymentEndpoints;
import localserver.WebCashier;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class TapPaymentTest {
    /**
     * Static, so the last launch time survives into later test instances, which the guard helper
     * measures against.
     */
    private static long lastLaunchClock;
    private final LocalServer server = new LocalServer();
    private final List<String> results = new ArrayList<>();
    private final List<SkuDetails> products = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.serve("api-mainland.example").serve("api-global.example").serve("web-mainland.example");
        // Products are registered under client-1 with per-locale names and descriptions and
        // per-region prices; gem has US, JP and zh_TW variants, coin only US.
        PaymentEndpoints.addSku("client-1", "gem", 1).config("en_US", "Gem", "A gem").config("ja_JP", "ジェム", "")
                .config("zh_TW", "寶石", "").price("US", "0.99", "USD").price("JP", "120", "JPY");
        PaymentEndpoints.addSku("client-1", "coin", 0).config("en_US", "Coin", "A coin").price("US", "0.10", "USD");
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the session the bridge test stores, so it doesn't carry into other tests.
        TapPropertiesHolder.INSTANCE.setProperty("sessionToken", null);
        server.shutdown();
    }

    static TapConfig config(String clientId, int regionType, String language) {
        // Region type 0 or 1 chooses the host; the region id is always US, and a null language
        // leaves the choice to later logic.
        return new TapConfig.Builder().withClientId(clientId).withClientToken("token-1").withRegionType(regionType)
                .withTapPaymentConfig(new TapPaymentConfig.Builder().withRegionId("US").withLanguage(language).build())
                .build();
    }

    static String login(String id) {
        // Anonymous LeanCloud login keyed by id; blockingFirst waits for the server and yields the
        // session token.
        return LCUser.loginWithAuthData(LCUser.class, Collections.<String, Object>singletonMap("id", id), "anonymous")
                .blockingFirst().getSessionToken();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms (about 5 s), idling the main looper so posted callbacks
        // run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private final Callback<SkuDetails> productCallback = new Callback<SkuDetails>() {
        @Override
        public void onSuccess(SkuDetails product) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            products.add(product);
        }

        @Override
        public void onError(TapPaymentException e) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            results.add(e.code + " " + e.message);
        }
    };

    private final ListCallback<SkuDetails> listCallback = new ListCallback<SkuDetails>() {
        @Override
        public void onSuccess(List<SkuDetails> list) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            products.addAll(list);
        }

        @Override
        public void onError(TapPaymentException e) {
            // List errors go into the same results list as single-product errors, so tests check
            // one ordered log.
            productCallback.onError(e);
        }
    };

    /** Moves the clock past the last launch, which the payment flow's fast-click guard remembers. */
    static void passFastClickGuard() {
        // Advances the Robolectric clock by whatever is left before the last launch time, plus one
        // second. For example, with the last launch at 5000 and now 4800, it idles 1200 ms; if
        // that time has already passed, it idles 1000. The new time becomes the last launch.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(Math.max(0, lastLaunchClock - SystemClock.elapsedRealtime()) + 1000));
        lastLaunchClock = SystemClock.elapsedRealtime();
    }

    private void launch(SkuDetails sku) {
        passFastClickGuard();
        TapPayment.launchBillingFlow(activity, sku, "role-1", "server-1", "extra-1",
                (code, message) -> results.add(code + " " + message));
    }

    private SkuDetails gem() throws InterruptedException {
        TapPayment.queryProduct("gem", productCallback);
        await(() -> !products.isEmpty());
        // Removes the product so the next call waits for a fresh answer rather than reusing this
        // one.
        return products.remove(0);
    }

    /** The cashier's WebView once the dialog is up. */
    static WebView cashier(Activity activity) throws InterruptedException {
        // Polls until the payment dialog fragment has been added under its tag.
        await(() -> activity.getFragmentManager().findFragmentByTag("TapPaymentDialogFragment") != null);
        return ((TapPaymentDialogFragment) activity.getFragmentManager().findFragmentByTag("TapPaymentDialogFragment"))
                .getView().findViewById(R.id.webview);
    }

    /** Lets the stand-in cashier page run in the WebView, as it would on a device. */
    static String payAtCashier(Activity activity) throws Exception {
        WebView webView = cashier(activity);
        // The cashier URL carries the order reference the tests read back from the server.
        String url = shadowOf(webView).getLastLoadedUrl();
        WebCashier.open(url, shadowOf(webView).getJavascriptInterface("TapPayment"));
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    @Test
    public void initMakesReady() {
        // A new TapPaymentImpl isn't ready and refuses queries with IllegalStateException; the
        // static init makes the shared instance ready.
        TapPaymentImpl fresh = new TapPaymentImpl();
        assertFalse(fresh.isReady());
        assertThrows(IllegalStateException.class, () -> fresh.queryProduct("gem"));

        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 1, null), () -> null);
        assertTrue(TapPayment.isReady());
    }

    @Test
    public void bootstrapInitJoinsPaymentWithTheCurrentUsersSession() throws Exception {
        // Bootstrap init also initialises payment with the current TDSUser's session, so the
        // order's user_id is that user's object id; logout runs in finally even when an assertion
        // fails.
        TapBootstrap.init(activity, config("client-1", 1, null));
        TDSUser user = TDSUser.logInAnonymously().blockingFirst();
        try {
            launch(gem());
            String url = payAtCashier(activity);

            assertEquals(Collections.singletonList("1 unpaid"), results);
            assertEquals(user.getObjectId(), PaymentEndpoints.order(HttpUrl.get(url).queryParameter("order_id")).get("user_id"));
        } finally {
            TDSUser.logOut();
        }
    }

    @Test
    public void queriesAnswerOnMainThreadInRequestOrder() throws Exception {
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 1, null), () -> null);
        // The callback arrives later, so nothing is there right after the call. The unknown id is
        // dropped, and the rest keep the request order: coin, then gem.
        TapPayment.queryProducts(Arrays.asList("coin", "unknown", "gem"), listCallback);
        assertTrue(products.isEmpty());
        await(() -> products.size() == 2);
        assertEquals("coin", products.get(0).goodsOpenId);
        assertEquals("Gem", products.get(1).goodsConfig.goodsName);
        assertEquals("0.99", products.get(1).goodsPrice.goodsPriceAmount);
        assertEquals("USD", gem().goodsPrice.goodsPriceCurrency);
    }

    @Test
    public void queryFailuresArriveAsTapPaymentException() throws Exception {
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 1, null), () -> null);
        // Each failure adds one "code message" line. An unknown sku, an empty list and more than
        // 1000 ids each give 19999; an empty client id gives the server's 400.
        TapPayment.queryProduct("unknown", productCallback);
        await(() -> results.size() == 1);
        TapPayment.queryProducts(Collections.emptyList(), listCallback);
        TapPayment.queryProducts(Collections.nCopies(1001, "gem"), listCallback);
        TapPayment.init(RuntimeEnvironment.getApplication(), config("", 1, null), () -> null);
        TapPayment.queryProducts(Collections.singletonList("gem"), listCallback);
        await(() -> results.size() == 4);
        assertEquals(Arrays.asList("19999 sku not found", "19999 skuId list can't empty",
                "19999 Exceeded maximum request number(1000)", "400 client_id and sku_ids are required"), results);
    }

    @Test
    public void languageFollowsSwitchThenDevice() throws Exception {
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 1, null), () -> null);
        assertEquals("Gem", gem().goodsConfig.goodsName);
        // A known locale switches names to Japanese; the unknown "klingon" is ignored, so ジェム
        // stays.
        TapPayment.switchLanguage("ja_JP");
        TapPayment.switchLanguage("klingon");
        assertEquals("ジェム", gem().goodsConfig.goodsName);

        Locale device = Locale.getDefault();
        // With an unsupported configured language, the device locale decides; zh-Hant-CN picks the
        // zh_TW name. The default locale is restored in finally.
        Locale.setDefault(Locale.forLanguageTag("zh-Hant-CN"));
        try {
            TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 1, "unsupported"), () -> null);
            assertEquals("寶石", gem().goodsConfig.goodsName);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void cnPurchaseOpensCashierWithSessionAndEndsUnpaid() throws Exception {
        String session = login("player-cn");
        // Region type 0 loads the cashier from the local server's /payment/cashier with a
        // purchase_ref. The result is "1 unpaid", and the dialog is removed afterwards.
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 0, null), () -> session);
        launch(gem());
        String url = payAtCashier(activity);

        assertTrue(url, url.startsWith(server.start() + "/payment/cashier?purchase_ref="));
        assertEquals(Collections.singletonList("1 unpaid"), results);
        assertNull(activity.getFragmentManager().findFragmentByTag("TapPaymentDialogFragment"));
    }

    @Test
    public void leavingTheCashierReportsUserCancelOnce() throws Exception {
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 0, null), () -> null);
        launch(gem());
        WebView webView = cashier(activity);
        ((TapPaymentDialogFragment) activity.getFragmentManager().findFragmentByTag("TapPaymentDialogFragment"))
                .getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        WebCashier.open(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getJavascriptInterface("TapPayment"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("0 user cancel"), results);
    }

    @Test
    public void paymentAppLinkWithNoAppFailsThePurchase() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 0, null), () -> null);
        launch(gem());
        WebView webView = cashier(activity);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("1 No app can open weixin://wap/pay?id=1"), results);
    }

    @Test
    public void otherRegionPurchaseCreatesOrderForSessionAndEndsUnpaid() throws Exception {
        // Region type 1 with no session fails before the cashier. Once a session is supplied, the
        // order records the user, role, server and extra with status unpaid.
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 1, null), () -> null);
        SkuDetails gem = gem();
        launch(gem);
        await(() -> results.size() == 1);
        assertEquals("1 a valid X-LC-Session is required", results.remove(0));

        String session = login("player-io");
        TapPayment.init(RuntimeEnvironment.getApplication(), config("client-1", 1, null), () -> session);
        launch(gem);
        String url = payAtCashier(activity);

        assertEquals(Collections.singletonList("1 unpaid"), results);
        Map<String, String> order = PaymentEndpoints.order(HttpUrl.get(url).queryParameter("order_id"));
        assertEquals(LCUser.findBySessionToken(session).getObjectId(), order.get("user_id"));
        assertEquals("role-1 server-1 extra-1 unpaid",
                order.get("role_id") + " " + order.get("server_id") + " " + order.get("extra") + " " + order.get("status"));
    }

    @Test
    public void bridgeInitsQueriesAndBuysWithJsonReplies() throws Exception {
        // The bridge path reads the session from TapPropertiesHolder; isReady answers 1 once init
        // has run.
        TapPropertiesHolder.INSTANCE.setProperty("sessionToken", login("player-unity"));
        BridgeDispatcher bridge = BridgeDispatcher.getInstance();
        bridge.call(activity, "TDSPaymentService", "init", "{\"initWithConfig\":{\"clientID\":\"client-1\","
                + "\"clientToken\":\"t\",\"isCN\":false,\"paymentConfig\":{\"regionId\":\"JP\"}}}", null);
        assertEquals(1, bridge.call(activity, "TDSPaymentService", "isReady", "{}", null));

        bridge.call(activity, "TDSPaymentService", "queryProducts", "{\"skuIds\":[\"gem\"]}", results::add);
        await(() -> results.size() == 1);
        bridge.call(activity, "TDSPaymentService", "queryProducts", "{\"skuIds\":[]}", results::add);
        await(() -> results.size() == 2);
        // Bridge replies are JSON with "list" and "error". On failure, list is an explicit null
        // and error holds a JSON string with code and error_description. Region JP prices gem at
        // 120.
        JSONObject reply = new JSONObject(results.get(0));
        assertTrue(reply.isNull("error"));
        JSONObject gem = reply.getJSONArray("list").getJSONObject(0);
        assertEquals("120", gem.getJSONObject("goodsPrice").getString("goodsPriceAmount"));
        JSONObject error = new JSONObject(results.get(1));
        assertTrue(error.has("list") && error.isNull("list"));
        assertEquals("{\"code\":19999,\"error_description\":\"skuId list can't empty\"}", error.getString("error"));

        passFastClickGuard();
        // The product JSON from the query reply is passed back as skuDetails; the purchase reply
        // carries responseCode and message.
        bridge.call(activity, "TDSPaymentService", "launchBillingFlow",
                new JSONObject().put("skuDetails", gem).put("roleId", "role-u").toString(), results::add);
        payAtCashier(activity);
        JSONObject purchase = new JSONObject(results.get(2));
        assertEquals("1 unpaid", purchase.getInt("responseCode") + " " + purchase.getString("message"));
    }
}
