/*
 * Runs TdsApiClient against a LocalServer that serves api.test.example, with the client registered
 * in Skynet under an SDK name and authenticated by AuthInterceptor. The tests cover a typed GET
 * and a raw POST round trip, and an error status reaching the subscriber as ServerException. They
 * also cover host replacement keeping path and query, HttpUtil.parseServerException with and
 * without a JSON body, and the headers LCAccount signs.
 */
package com.tds.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.tds.common.account.LCAccount;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.intercerptor.AuthInterceptor;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import localserver.LocalServer;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class TdsApiClientTest {
    /**
     * Each test object gets its own server, and tearDown shuts it down so it never outlives the
     * test.
     */
    private final LocalServer server = new LocalServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the client the way an SDK would. serve runs first, and then the base URL is read
     * through HostReplaceUtil, so requests go wherever that host is replaced to.
     */
    private TdsApiClient registerClient(final LCAccount account) throws Exception {
        server.serve("api.test.example");
        // The interceptor gets the account from a lambda, so the X-LC-Session header echoed by the
        // GET route comes from it; the 403 test passes null.
        TdsHttp.Client client = TdsHttp.newClientBuilder().addInterceptor(new AuthInterceptor(() -> account)).build();
        String base = HostReplaceUtil.getInstance().getReplacedHost("https://api.test.example/v1/");
        // The client the tests use is read back from Skynet rather than kept, so the registration
        // itself is covered.
        Skynet.getInstance().registerTdsClient("TestSDK", new TdsApiClient.Builder().baseUrl(base).tdsClient(client).build());
        return Skynet.getInstance().getTdsApiClient("TestSDK");
    }

    @Test
    public void getAndPostReachTheServerThroughSkynet() throws Exception {
        // The GET route echoes the {id} path segment, the decoded q query value and the
        // X-LC-Session header inside a success/data envelope. The POST route echoes the posted
        // JSON with the lang query value added.
        server.route("GET", "/v1/items/{id}", (request, path) -> LocalServer.json(200,
                new JSONObject().put("success", true).put("data", new JSONObject()
                        .put("id", path.get("id")).put("q", request.getRequestUrl().queryParameter("q"))
                        .put("session", request.getHeader("X-LC-Session")))))
                .route("POST", "/v1/items", (request, path) -> LocalServer.json(201,
                        new JSONObject(request.getBody().readUtf8()).put("lang", request.getRequestUrl().queryParameter("lang"))));
        TdsApiClient client = registerClient(new LCAccount("id", "token", "session-1"));

        // "a b&c" holds a space and an ampersand, so getting it back unchanged shows the client
        // encoded the query and the & was not read as a separator.
        ResponseBean<Map<String, String>> got = client.getAsync(new TypeRef<ResponseBean<Map<String, String>>>() {},
                "items/7", Collections.singletonMap("q", "a b&c"), null).toBlocking().single();
        assertTrue(got.success);
        assertEquals("7", got.data.get("id"));
        assertEquals("a b&c", got.data.get("q"));
        assertEquals("session-1", got.data.get("session"));

        // With no TypeRef the body comes back as a String. The posted {"name":"x"} plus lang "en"
        // gives {"name":"x","lang":"en"}, and the 201 status still counts as success.
        String posted = client.postAsync("items", Collections.singletonMap("lang", "en"), null,
                new JSONObject().put("name", "x")).toBlocking().single();
        assertEquals("{\"name\":\"x\",\"lang\":\"en\"}", posted);
    }

    @Test
    public void nonSuccessStatusReachesCallerAsServerException() throws Exception {
        server.route("GET", "/v1/denied", (request, path) -> LocalServer.json(403, "{\"code\":1,\"error\":\"no\"}"));
        TestSubscriber<String> subscriber = new TestSubscriber<>();
        // TestSubscriber records onError instead of throwing, so the error object can be inspected
        // afterwards.
        registerClient(null).getAsync("denied", null, null).subscribe(subscriber);

        // The first error must be a ServerException that carries the 403 status and the body
        // exactly as the server sent it.
        ServerException e = (ServerException) subscriber.getOnErrorEvents().get(0);
        assertEquals(403, e.statusCode);
        assertEquals("{\"code\":1,\"error\":\"no\"}", e.responseBody);
    }

    @Test
    public void replacedHostKeepsPathAndQuery() {
        HostReplaceUtil util = HostReplaceUtil.getInstance();
        // Maps moment.test.example to a plain-http local address. The assertions expect scheme,
        // host and the explicit 443 port to be replaced while path and query stay, no trailing
        // slash to be added when there was none, and other hosts to pass through unchanged.
        util.setReplacedHost("moment.test.example", "http://127.0.0.1:9");
        assertEquals("http://127.0.0.1:9/", util.getReplacedHost("https://moment.test.example/"));
        assertEquals("http://127.0.0.1:9/a/b?c=1", util.getReplacedHost("https://moment.test.example:443/a/b?c=1"));
        assertEquals("http://127.0.0.1:9", util.getReplacedHost("https://moment.test.example"));
        assertEquals("https://other.example/a", util.getReplacedHost("https://other.example/a"));
    }

    @Test
    public void parseServerExceptionReadsDataOrFallsBackToBody() {
        // For a JSON body with a data object, the pair is data.code and data.error_description,
        // here 40001 and "bad"; the error and msg fields are not what it returns.
        String body = "{\"success\":false,\"data\":{\"code\":40001,\"error\":\"e\",\"error_description\":\"bad\",\"msg\":\"m\"}}";
        Pair<Integer, String> parsed = HttpUtil.parseServerException(new ServerException(400, "Bad Request", body));
        assertEquals(40001, (int) parsed.first);
        assertEquals("bad", parsed.second);

        // A body that is not JSON gives code -1, with the raw body as the message.
        Pair<Integer, String> unparsed = HttpUtil.parseServerException(new ServerException(502, "Bad Gateway", "<html>"));
        assertEquals(-1, (int) unparsed.first);
        assertEquals("<html>", unparsed.second);
    }

    @Test
    public void lcAccountSignsWithAndWithoutSession() {
        // Pins getMD5 to the standard lowercase-hex MD5 of "abc", so the signature check below can
        // rely on it.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.getMD5("abc".getBytes(StandardCharsets.UTF_8)));
        Map<String, String> headers = new LCAccount("cid", "token", "s").getAuthHeaders();
        assertEquals("cid", headers.get("X-LC-Id"));
        assertEquals("s", headers.get("X-LC-Session"));
        // X-LC-Sign holds a hash, a comma and a second part. The hash must be MD5 of that part
        // followed by the token, so a second part "123" needs the hash MD5("123token").
        String[] sign = headers.get("X-LC-Sign").split(",");
        assertEquals(CommonUtils.getMD5((sign[1] + "token").getBytes(StandardCharsets.UTF_8)), sign[0]);

        Map<String, String> noSession = new LCAccount("cid", "token", null).getAuthHeaders();
        // Without a session the session header is left out entirely, but the signature is still
        // sent.
        assertFalse(noSession.containsKey("X-LC-Session"));
        assertTrue(noSession.containsKey("X-LC-Sign"));
    }
}
