// Stand-in for the friends servers (rich presence, tracking): the HTTP endpoints the friends module
// calls through TapConfig.serverUrl, keeping presence and logged events in memory. Users and
// sessions come from the LeanCloud stand-in.
package localserver;

import cn.leancloud.LCUser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The friends endpoints. "Me" is the user whose session the X-LC-Session header holds; without a
 * known session every endpoint answers 401.
 */
public class FriendsEndpoints {
    private static final Map<LocalServer, FriendsEndpoints> INSTANCES = new WeakHashMap<>();

    /** user objectId -> rich presence. */
    private final Map<String, Map<String, String>> presences = new LinkedHashMap<>();
    /** The tracking events logged, in order. */
    private final List<JsonObject> events = new ArrayList<>();

    public FriendsEndpoints(LocalServer server) {
        synchronized (INSTANCES) {
            INSTANCES.put(server, this);
        }
        route(server, "GET", "/friend/v1/rich-presence/config", (request, me) -> {
            JsonObject body = new JsonObject();
            body.addProperty("enabled", 1);
            body.addProperty("webSocketUrl", "ws://" + request.getRequestUrl().host() + ":"
                    + request.getRequestUrl().port() + "/friend/ws");
            return LocalServer.json(200, body);
        });
        route(server, "GET", "/friend/v1/rich-presence/users", (request, me) -> {
            JsonArray results = new JsonArray();
            String ids = request.getRequestUrl().queryParameter("ids");
            for (String id : ids == null || ids.isEmpty() ? new String[0] : ids.split(",")) {
                results.add(richState(id));
            }
            return results(results);
        });
        route(server, "POST", "/friend/v1/rich-presence/users/me", (request, me) -> {
            synchronized (this) {
                Map<String, String> presence = presences.computeIfAbsent(me.getObjectId(), id -> new LinkedHashMap<>());
                for (Map.Entry<String, JsonElement> entry : body(request).entrySet()) {
                    String value = entry.getValue().getAsString();
                    if (value.isEmpty()) {
                        presence.remove(entry.getKey());
                    } else {
                        presence.put(entry.getKey(), value);
                    }
                }
            }
            return LocalServer.json(200, new JsonObject());
        });
        route(server, "POST", "/friend/v1/monitor/logging", (request, me) -> {
            synchronized (this) {
                events.add(body(request));
            }
            return LocalServer.json(200, new JsonObject());
        });
    }

    /**
     * The friends endpoints of that server.
     */
    public static FriendsEndpoints of(LocalServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    /**
     * The tracking events logged so far.
     */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    private synchronized JsonObject richState(String userId) {
        JsonObject state = new JsonObject();
        state.addProperty("online", false);
        JsonObject presence = new JsonObject();
        Map<String, String> stored = presences.get(userId);
        if (stored != null) {
            stored.forEach(presence::addProperty);
        }
        state.add("richPresence", presence);
        return state;
    }

    private static MockResponse results(JsonArray results) {
        JsonObject body = new JsonObject();
        body.add("results", results);
        return LocalServer.json(200, body);
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /**
     * Answers for the session's user; an unknown session gets 401.
     */
    private interface UserHandler {
        MockResponse handle(RecordedRequest request, LCUser me) throws Exception;
    }

    private static void route(LocalServer server, String method, String path, UserHandler handler) {
        server.route(method, path, (request, params) -> {
            LCUser me = LCUser.findBySessionToken(request.getHeader("X-LC-Session"));
            if (me == null) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 401);
                error.addProperty("error", "unauthorized");
                return LocalServer.json(401, error);
            }
            return handler.handle(request, me);
        });
    }
}
