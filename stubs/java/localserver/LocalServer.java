// Stand-in for the vendor's HTTP servers: one MockWebServer on loopback, in memory (see the class comment).
package localserver;

import com.google.gson.JsonObject;
import com.taptap.signin.TapTapSignIn;
import com.tds.common.net.util.HostReplaceUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the vendor's HTTP servers: one MockWebServer on loopback that routes each request by
 * method and path to the handler a module registered, each keeping its data in memory. The SDK
 * reaches it through {@link HostReplaceUtil}: {@link #serve(String)} points a vendor host here.
 *
 * <pre>
 * LocalServer server = new LocalServer();
 * server.serve("api.example.com");   // starts on 127.0.0.1 and points the host here
 * ...
 * server.shutdown();
 * </pre>
 */
public class LocalServer {
    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private static final Pattern MAC_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private boolean started;
    public final BillboardEndpoints billboard = new BillboardEndpoints(this);
    public final AntiAddictionEndpoints antiAddiction;
    public final RtcEndpoints rtc;

    public LocalServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return LocalServer.this.dispatch(request);
            }
        });
        // Each module's endpoints file adds its routes below, one line per module, such as
        // "new AchievementEndpoints(this);" whose constructor calls route(...).
        new FriendsEndpoints(this);
        new PaymentEndpoints(this);
        new AchievementEndpoints(this);
        antiAddiction = new AntiAddictionEndpoints(this);
        rtc = new RtcEndpoints(this);
        new MomentEndpoints(this);
    }

    /**
     * Answers one request; the path params hold the values of the "{name}" segments of the route's
     * path.
     */
    public interface Handler {
        MockResponse handle(RecordedRequest request, Map<String, String> pathParams) throws Exception;
    }

    /**
     * Adds a route: a method and a path where a "{name}" segment matches any one segment, such as
     * "/users/{userId}/achievements". The first matching route added answers.
     */
    public synchronized LocalServer route(String method, String path, Handler handler) {
        routes.add(new Route(method, path.substring(1).split("/", -1), handler));
        return this;
    }

    /**
     * Starts on 127.0.0.1 if not started yet and returns the base url, such as "http://127.0.0.1:4321".
     */
    public synchronized String start() throws IOException {
        if (!started) {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            started = true;
        }
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /**
     * Makes the server speak TLS, for clients that fix the https scheme; call before start. The
     * certificate is made at run time and trusted through the JVM's trust store setting, see
     * {@link LoopbackTls}.
     */
    public synchronized LocalServer useHttps() throws GeneralSecurityException, IOException {
        server.useHttps(LoopbackTls.serverSocketFactory(), false);
        return this;
    }

    /**
     * Starts the server if needed and points the host here through HostReplaceUtil.
     */
    public LocalServer serve(String originHost) throws IOException {
        HostReplaceUtil.getInstance().setReplacedHost(originHost, start());
        return this;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /**
     * A JSON answer; the body is written with toString(), so an org.json or Gson tree or a String fits.
     */
    public static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(String.valueOf(body));
    }

    /**
     * The TapTap account whose token, issued by the sign-in stand-in, signed the request's MAC
     * "authorization": the mac is HMAC-SHA1 with its mac key over
     * "ts\nnonce\nMETHOD\npath?query\nhost\nport\n\n". Null when the header, the kid or the mac
     * does not hold.
     */
    static TapTapSignIn.Account macSigner(RecordedRequest request) throws Exception {
        String header = request.getHeader("authorization");
        if (header == null || !header.startsWith("MAC ")) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = MAC_FIELD.matcher(header);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        TapTapSignIn.Account account = TapTapSignIn.findByKid(fields.get("id"));
        if (account == null || fields.get("ts") == null || fields.get("nonce") == null || fields.get("mac") == null) {
            return null;
        }
        HttpUrl url = request.getRequestUrl();
        String normalized = fields.get("ts") + "\n" + fields.get("nonce") + "\n" + request.getMethod() + "\n"
                + request.getPath() + "\n" + url.host() + "\n" + url.port() + "\n\n";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(account.token.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] expected = Base64.getEncoder().encode(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(expected, fields.get("mac").getBytes(StandardCharsets.UTF_8)) ? account : null;
    }

    private MockResponse dispatch(RecordedRequest request) {
        List<String> segments = request.getRequestUrl().pathSegments();
        List<Route> candidates;
        synchronized (this) {
            candidates = new ArrayList<>(routes);
        }
        for (Route route : candidates) {
            Map<String, String> pathParams = route.match(request.getMethod(), segments);
            if (pathParams != null) {
                try {
                    return route.handler.handle(request, pathParams);
                } catch (Exception e) {
                    return error(500, String.valueOf(e));
                }
            }
        }
        return error(404, "no route for " + request.getMethod() + " " + request.getRequestUrl().encodedPath());
    }

    private static MockResponse error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("error", message);
        return json(status, body);
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }

        Map<String, String> match(String requestMethod, List<String> requestSegments) {
            if (!method.equals(requestMethod) || segments.length != requestSegments.size()) {
                return null;
            }
            Map<String, String> pathParams = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    pathParams.put(segment.substring(1, segment.length() - 1), requestSegments.get(i));
                } else if (!segment.equals(requestSegments.get(i))) {
                    return null;
                }
            }
            return pathParams;
        }
    }
}
