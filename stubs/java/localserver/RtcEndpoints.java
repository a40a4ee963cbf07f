// Stand-in for the RTC server (voice rooms): apps, the users and devices registered with them, open id
// mapping and room tokens, in memory. The RTC client fixes https, so a test calls useHttps() on the
// LocalServer before serving the RTC host.
package localserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The RTC endpoints under /rtc/v1. Every call names its app by X-LC-Id and X-LC-Key, which must
 * match an app registered through {@link #registerApp}, else 401; a missing query parameter gives
 * 400. A room token is issued only to a user registered on that device through "sdkAppId" (else
 * 403), as an HMAC under this server's key over app, user and room.
 */
public class RtcEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** app id -> {app key, provider id}. */
    private final Map<String, String[]> apps = new HashMap<>();
    /** "appId/deviceId/userId" of the users registered through sdkAppId. */
    private final Set<String> registeredUsers = new HashSet<>();
    /** "appId/openId" -> RTC user id. */
    private final Map<String, String> rtcUserIds = new HashMap<>();
    private final byte[] tokenKey = new byte[32];

    RtcEndpoints(LocalServer server) {
        RANDOM.nextBytes(tokenKey);
        route(server, "/rtc/v1/sdkAppId", (appId, url) -> {
            String userId = url.queryParameter("userId");
            registeredUsers.add(appId + "/" + url.queryParameter("deviceId") + "/" + userId);
            JsonObject body = new JsonObject();
            body.addProperty("providerId", apps.get(appId)[1]);
            body.addProperty("userId", userId);
            return LocalServer.json(200, body);
        }, "deviceId", "userId");
        route(server, "/rtc/v1/room/token", (appId, url) -> {
            String userId = url.queryParameter("userId");
            String roomId = url.queryParameter("roomId");
            if (!registeredUsers.contains(appId + "/" + url.queryParameter("deviceId") + "/" + userId)) {
                return new MockResponse().setResponseCode(403).setBody("user not registered on this device");
            }
            JsonObject body = new JsonObject();
            body.addProperty("authBuffer", hmac(appId + "/" + userId + "/" + roomId));
            body.addProperty("roomId", roomId);
            return LocalServer.json(200, body);
        }, "deviceId", "userId", "roomId");
        route(server, "/rtc/v1/room/convertUser", (appId, url) -> {
            String rtcUserId = rtcUserIds.computeIfAbsent(appId + "/" + url.queryParameter("userId"),
                    key -> String.valueOf(100000000 + RANDOM.nextInt(900000000)));
            return new MockResponse().setResponseCode(200).setBody(rtcUserId);
        }, "userId");
    }

    /**
     * Registers an app, as its owner does in the vendor's console.
     */
    public synchronized RtcEndpoints registerApp(String appId, String appKey, String providerId) {
        apps.put(appId, new String[]{appKey, providerId});
        return this;
    }

    private interface RtcHandler {
        MockResponse handle(String appId, HttpUrl url) throws Exception;
    }

    private void route(LocalServer server, String path, final RtcHandler handler, final String... required) {
        server.route("GET", path, (request, pathParams) -> {
            synchronized (this) {
                String appId = request.getHeader("X-LC-Id");
                String[] app = apps.get(appId);
                if (app == null || !app[0].equals(request.getHeader("X-LC-Key"))) {
                    return new MockResponse().setResponseCode(401).setBody("unknown app or wrong key");
                }
                HttpUrl url = request.getRequestUrl();
                for (String name : required) {
                    String value = url.queryParameter(name);
                    if (value == null || value.isEmpty()) {
                        return new MockResponse().setResponseCode(400).setBody("missing " + name);
                    }
                }
                return handler.handle(appId, url);
            }
        });
    }

    private String hmac(String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
