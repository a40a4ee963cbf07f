/*
 * Exercises the billboard SDK under Robolectric, both through the TapBillboard facade and through
 * the TDSBillboardService bridge, against a LocalServer that serves the billboard and track-log
 * hosts and records pages served, track events and reading records in queues. Each test gets a
 * fresh server, client registration and activity, and has the facade's cached badge time cleared.
 * Tests start async work, then pump the main looper with runUntil until an answer arrives, and
 * inspect the panel fragment, its WebView and the server's queues. Facade callbacks write into
 * results and bridge calls into bridgeReplies, both new for each test instance.
 */
package com.tapsdk.billboard;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tapsdk.billboard.model.BadgeModel;
import com.tapsdk.billboard.ui.TapBillboardDialogFragment;
import com.tds.common.R;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.entities.Pair;
import com.tds.common.entities.TapBillboardConfig;
import com.tds.common.entities.TapConfig;
import com.tds.common.utils.GUIDHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class TapBillboardTest {
    private static final String CLIENT_ID = "abcdefgh12345";
    private static final String CLIENT_TOKEN = "token-1";
    /**
     * Matches the level=10 dimension that initCn and intlInitArgs send, so announcements made with
     * it target this user; one made with level 99 does not.
     */
    private static final Map<String, String> LEVEL_10 = Collections.singletonMap("level", "10");

    private final LocalServer server = new LocalServer();
    /**
     * Every bridge call shares bridgeCallback, so replies from all calls pile up here in arrival
     * order and tests read them by index.
     */
    private final List<String> bridgeReplies = new ArrayList<>();
    private final BridgeCallback bridgeCallback = bridgeReplies::add;
    /**
     * Filled by collect(): a null success payload is stored as "success" so a test can tell
     * success from no answer, and failures are stored as the exception.
     */
    private final List<Object> results = new ArrayList<>();
    private Activity activity;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        // Serving both regions' billboard and track-log hosts lets the non-CN bridge init, which
        // passes no server URL, reach this server as well as the CN init.
        for (String host : new String[]{"abcdefgh.billboard.cn.example", "abcdefgh.billboard.intl.example",
                "track-log.cn.example", "track-log.intl.example"}) {
            server.serve(host);
        }
        serverUrl = server.start();
        // Only CLIENT_TOKEN is registered, which is why intlInitArgs("wrong-token") later gets a
        // 401.
        server.billboard.addClient(CLIENT_ID, CLIENT_TOKEN, null);
        activity = Robolectric.setupActivity(Activity.class);
        // The facade's one impl keeps fetched badge details for five minutes: start each test without them.
        Field impl = TapBillboard.class.getDeclaredField("impl");
        Field lastUpdateTime = TapBillboardImpl.class.getDeclaredField("lastUpdateTime");
        impl.setAccessible(true);
        lastUpdateTime.setAccessible(true);
        // impl is a static field, hence get(null); the long is written on that shared instance.
        lastUpdateTime.setLong(impl.get(null), -1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void initCn() {
        // Region 0 with an explicit serverUrl, template "navigate" and dimension level=10, the
        // same values serverRedDot queries with, so both see the same badge state.
        TapBillboard.init(new TapConfig.Builder().withAppContext(activity).withClientId(CLIENT_ID)
                .withClientToken(CLIENT_TOKEN).withRegionType(0)
                .withBillboardConfig(new TapBillboardConfig.Builder().withTemplate("navigate").withServerUrl(serverUrl)
                        .withDimensionSet(Collections.singleton(Pair.create("level", "10"))).build())
                .build());
    }

    /**
     * args may be null for methods that take no parameters; every reply goes to bridgeReplies.
     */
    private void bridge(String method, String args) {
        BridgeDispatcher.getInstance().call(activity, "TDSBillboardService", method, args, bridgeCallback);
    }

    /**
     * Builds {"initWithConfig":{...}} for the non-CN region, with the dimension set as an array of
     * [key, value] pairs; only the token varies between calls.
     */
    private static String intlInitArgs(String clientToken) throws Exception {
        return new JSONObject().put("initWithConfig", new JSONObject().put("clientID", CLIENT_ID)
                .put("clientToken", clientToken).put("isCN", false).put("billboardConfig", new JSONObject()
                        .put("dimensionSet", new JSONArray().put(new JSONArray().put("level").put("10"))))).toString();
    }

    /**
     * Lets io work finish and runs what it posted to the main thread, until the condition holds.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give roughly five seconds; sleeping lets background work finish and
        // idling the main looper runs what it posted, which would otherwise stay queued.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a timeout fails here, at the wait, rather than at a later
        // assertion.
        assertTrue(condition.getAsBoolean());
    }

    private <T> Callback<T> collect() {
        return new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                results.add(data == null ? "success" : data);
            }

            @Override
            public void onError(TapBillboardException e) {
                results.add(e);
            }
        };
    }

    private BadgeDetails badgeDetails() throws InterruptedException {
        // Cleared first so get(0) is this call's answer; if onError fired, the cast throws
        // ClassCastException.
        results.clear();
        TapBillboard.getBadgeDetails(this.<BadgeDetails>collect());
        runUntil(() -> !results.isEmpty());
        return (BadgeDetails) results.get(0);
    }

    private static int serverRedDot() {
        // Queries the server directly, blocking on the single emission, so the server's red-dot
        // state is checked apart from anything the SDK caches.
        return new BadgeModel().queryBadgeDetailsAsync(CLIENT_ID, GUIDHelper.INSTANCE.getUID(),
                Collections.singleton(Pair.create("level", "10")), "navigate", CLIENT_TOKEN).toBlocking().single().showRedDot;
    }

    private TapBillboardDialogFragment panel() {
        // Null until openPanel has added the fragment, and null again once close has removed it.
        return (TapBillboardDialogFragment) activity.getFragmentManager().findFragmentByTag("TapBillboardDialogFragment");
    }

    private WebView shownWebView() throws InterruptedException {
        // Waits for the dialog too, since the fragment's dialog exists only after the fragment has
        // been shown on the main looper.
        runUntil(() -> panel() != null && panel().getDialog() != null);
        return panel().getDialog().findViewById(R.id.webview);
    }

    private void close() {
        // Idling after the click runs the dismissal, the close callback and whatever else the
        // click posted before the test asserts on them.
        panel().getDialog().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initDirectOrThroughBridgePreloadsThePageFromTheRegionsHost() throws Exception {
        initCn();
        // poll waits up to five seconds and returns null when no page was served, so a missing
        // preload fails as a mismatch with CLIENT_ID.
        assertEquals(CLIENT_ID, server.billboard.pagesServed.poll(5, SECONDS));

        // The second init goes through the bridge with isCN false, so this preload must come from
        // the intl host.
        bridge("init", intlInitArgs(CLIENT_TOKEN));
        assertEquals(CLIENT_ID, server.billboard.pagesServed.poll(5, SECONDS));
    }

    @Test
    public void getBadgeDetailsShowsTheRedDotForAnUnreadAnnouncement() throws Exception {
        // The announcement matches template "navigate" and level 10, so the user has one unread
        // item and showRedDot is 1.
        server.billboard.announce(CLIENT_ID, "navigate", LEVEL_10, "Patch notes", "https://news.example/1");
        initCn();

        assertEquals(1, badgeDetails().showRedDot);
    }

    @Test
    public void openPanelShowsThePageTracksCloseAndReadingClearsTheRedDot() throws Exception {
        server.billboard.announce(CLIENT_ID, "navigate", LEVEL_10, "Patch notes", "https://news.example/1")
                .announce(CLIENT_ID, null, Collections.singletonMap("level", "99"), "Veterans only", "https://news.example/2");
        initCn();
        assertEquals(1, serverRedDot());
        // An array so the close lambda can increment the count.
        int[] closes = {0};

        TapBillboard.openPanel(activity, collect(), () -> closes[0]++);
        WebView webView = shownWebView();
        // openPanel reports success once the dialog is shown, before any page finishes loading.
        assertEquals(Collections.singletonList("success"), results);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(serverUrl + "/webapp/" + CLIENT_ID + "?business="));
        // The shadow WebView does not fetch pages, so the test reads the served page itself; the
        // \A delimiter makes next() return the whole body.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("Patch notes"));
        assertFalse(page.contains("Veterans only"));

        // Called by hand because the Robolectric WebView never finishes a load on its own.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        close();
        assertEquals(1, closes[0]);
        assertNull(panel());
        HttpUrl track = server.billboard.trackEvents.poll(5, SECONDS);
        assertEquals("close", track.queryParameter("type"));
        assertEquals(CLIENT_ID, track.queryParameter("client_id"));
        // The server records a read as clientId/uid after the panel closes on a finished page;
        // after that both the server and the SDK report no red dot.
        assertEquals(CLIENT_ID + "/" + GUIDHelper.INSTANCE.getUID(), server.billboard.readingRecords.poll(5, SECONDS));
        assertEquals(0, serverRedDot());
        assertEquals(0, badgeDetails().showRedDot);
    }

    @Test
    public void customLinksReachRegisteredListenersUntilUnregistered() throws Exception {
        initCn();
        List<String> links = new ArrayList<>();
        CustomLinkListener listener = links::add;
        TapBillboard.registerCustomLinkListener(listener);
        // Registering through the bridge as well makes custom links show up in bridgeReplies too.
        bridge("registerCustomLinkListener", null);

        TapBillboard.openPanel(activity, collect(), null);
        WebView webView = shownWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tapgame://reward?id=7"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://news.example/1"));
        TapBillboard.unRegisterCustomLinkListener(listener);
        bridge("unRegisterCustomLinkListener", null);
        // After both unregister calls such a link is still consumed but reaches no one, so id=8 is
        // missing from both lists below.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tapgame://reward?id=8"));
        close();

        assertEquals(Collections.singletonList("tapgame://reward?id=7"), links);
        assertEquals(Collections.singletonList("tapgame://reward?id=7"), bridgeReplies);
    }

    @Test
    public void bridgeRepliesWithErrorsOpenCloseAndBadgeDetails() throws Exception {
        // This token is not registered with the server, so the following query fails with code
        // 401.
        bridge("init", intlInitArgs("wrong-token"));
        bridge("queryBadgeDetails", null);
        // Only the query answers here, so reply 0 is its failure, with badgeDetails null and the
        // error as a JSON string.
        runUntil(() -> bridgeReplies.size() == 1);
        JSONObject failed = new JSONObject(bridgeReplies.get(0));
        assertTrue(failed.isNull("badgeDetails"));
        assertEquals(401, new JSONObject(failed.getString("error")).getInt("code"));

        bridge("init", intlInitArgs(CLIENT_TOKEN));
        bridge("openPanel", null);
        shownWebView();
        close();
        bridge("queryBadgeDetails", null);
        // Entries 1 to 3 are the success reply, the close action from the panel and the second
        // query's details, in that order.
        runUntil(() -> bridgeReplies.size() == 4);

        assertEquals(Arrays.asList("{\"error\":null}", "{\"user_interaction\":1,\"action_name\":\"close\"}",
                "{\"badgeDetails\":{\"showRedDot\":0,\"closeButtonImg\":\"\"},\"error\":null}"), bridgeReplies.subList(1, 4));
        // The track event carries area=intl because this client was set up with isCN false.
        assertEquals("intl", server.billboard.trackEvents.poll(5, SECONDS).queryParameter("area"));
    }
}
