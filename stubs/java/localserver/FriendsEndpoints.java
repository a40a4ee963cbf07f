// Stand-in for the friends servers: the HTTP endpoints (rich presence, in-game follows, third-party
// relations, tracking) and the WebSocket that the friends module reaches through
// TapConfig.serverUrl, keeping presence, follow and block edges, open sockets and logged events in
// memory. Users, sessions and friendships come from the LeanCloud stand-in.
package localserver;

import cn.leancloud.LCFriendship;
import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCUser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The friends endpoints. "Me" is the user whose session the X-LC-Session header holds; without a
 * known session every endpoint answers 401 and the WebSocket closes with a reason holding "401".
 * Lists are paged by an offset cursor ("skip" in, "nextSkip" out).
 */
public class FriendsEndpoints {
    private static final Map<LocalServer, FriendsEndpoints> INSTANCES = new WeakHashMap<>();
    private static final String GAME = "game";

    /** user objectId -> rich presence. */
    private final Map<String, Map<String, String>> presences = new LinkedHashMap<>();
    /** "game" or a third-party platform -> follow edges "from/to". */
    private final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** "game" or a third-party platform -> block edges "from/to". */
    private final Map<String, Set<String>> blocks = new LinkedHashMap<>();
    /** user objectId -> its open socket. */
    private final Map<String, WebSocket> connections = new LinkedHashMap<>();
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
            pushToFriends(me, "/rich_presence/update", null);
            return LocalServer.json(200, new JsonObject());
        });
        route(server, "POST", "/friend/v1/monitor/logging", (request, me) -> {
            synchronized (this) {
                events.add(body(request));
            }
            return LocalServer.json(200, new JsonObject());
        });
        for (String action : new String[]{"follow", "unfollow", "block", "unblock"}) {
            route(server, "POST", "/friend/v2/" + action, (request, me) -> {
                if (!relate(action, GAME, me, body(request).get("objectId").getAsString())) {
                    return notFound();
                }
                JsonObject body = new JsonObject();
                body.addProperty("code", 0);
                body.addProperty("message", "");
                return LocalServer.json(200, body);
            });
            route(server, "POST", "/friend/v1/thirdparty/" + action, (request, me) -> {
                JsonObject body = body(request);
                return relate(action, body.get("platform").getAsString(), me, body.get("objectId").getAsString())
                        ? LocalServer.json(200, new JsonObject()) : notFound();
            });
        }
        for (String list : new String[]{"follow-list", "fans-list", "mutual-list", "block-list"}) {
            route(server, "GET", "/friend/v2/" + list, (request, me) -> list(request, me, list, GAME));
            route(server, "GET", "/friend/v1/thirdparty/" + list, (request, me) ->
                    list(request, me, list, request.getRequestUrl().queryParameter("platform")));
        }
        server.route("GET", "/friend/ws", (request, params) -> webSocket(request));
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

    /**
     * Adds or removes the edge me -> objectId; false when there is no such user.
     */
    private synchronized boolean relate(String action, String platform, LCUser me, String objectId) {
        if (LCUser.getQuery().whereEqualTo("objectId", objectId).countInBackground().blockingFirst() == 0) {
            return false;
        }
        String edge = me.getObjectId() + "/" + objectId;
        Set<String> edges = (action.endsWith("follow") ? follows : blocks)
                .computeIfAbsent(platform, key -> new LinkedHashSet<>());
        if (action.startsWith("un")) {
            edges.remove(edge);
        } else {
            edges.add(edge);
        }
        return true;
    }

    /**
     * One page of a relation list: follow = me -> them, fans = them -> me, mutual = both ways,
     * block = blocked by me. A third-party entry also carries thirdPartyId (the objectId), nickname
     * and avatar.
     */
    private synchronized MockResponse list(RecordedRequest request, LCUser me, String list, String platform) {
        Set<String> followEdges = follows.getOrDefault(platform, new LinkedHashSet<>());
        Set<String> edges = list.equals("block-list") ? blocks.getOrDefault(platform, new LinkedHashSet<>()) : followEdges;
        String myId = me.getObjectId();
        List<String> ids = new ArrayList<>();
        for (String edge : edges) {
            String from = edge.substring(0, edge.indexOf('/'));
            String to = edge.substring(edge.indexOf('/') + 1);
            if (list.equals("fans-list")) {
                if (to.equals(myId)) {
                    ids.add(from);
                }
            } else if (from.equals(myId) && (!list.equals("mutual-list") || followEdges.contains(to + "/" + myId))) {
                ids.add(to);
            }
        }
        String sort = request.getRequestUrl().queryParameter("sort_field");
        for (String field : sort == null ? new String[0] : sort.split(",")) {
            ids.sort(field.equals("online") ? Comparator.comparing((String id) -> !connections.containsKey(id))
                    : field.startsWith("rich_presence_") ? Comparator.comparing((String id) ->
                    presences.getOrDefault(id, new LinkedHashMap<>()).getOrDefault(field.substring(14), ""))
                    : (a, b) -> 0);
        }
        String skip = request.getRequestUrl().queryParameter("skip");
        String limit = request.getRequestUrl().queryParameter("limit");
        int from = Math.min(skip == null ? 0 : Integer.parseInt(skip), ids.size());
        int to = Math.min(ids.size(), from + (limit == null ? ids.size() : Integer.parseInt(limit)));
        JsonArray results = new JsonArray();
        for (String id : ids.subList(from, to)) {
            LCUser user = LCUser.getQuery().getInBackground(id).blockingFirst();
            JsonObject entry = richState(id);
            JsonObject tdsUser = new JsonObject();
            tdsUser.addProperty("objectId", id);
            user.getServerData().forEach((key, value) -> tdsUser.addProperty(key, String.valueOf(value)));
            entry.add("tdsUser", tdsUser);
            if (!platform.equals(GAME)) {
                entry.addProperty("thirdPartyId", id);
                entry.addProperty("nickname", String.valueOf(user.getServerData().getOrDefault("nickname", "")));
                entry.addProperty("avatar", String.valueOf(user.getServerData().getOrDefault("avatar", "")));
            }
            results.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.addProperty("isLastPage", to >= ids.size());
        body.addProperty("nextSkip", String.valueOf(to));
        return LocalServer.json(200, body);
    }

    private synchronized JsonObject richState(String userId) {
        JsonObject state = new JsonObject();
        state.addProperty("online", connections.containsKey(userId));
        JsonObject presence = new JsonObject();
        Map<String, String> stored = presences.get(userId);
        if (stored != null) {
            stored.forEach(presence::addProperty);
        }
        state.add("richPresence", presence);
        return state;
    }

    /**
     * The friend WebSocket: a known session stays connected and gets the pushes meant for its user;
     * an unknown one is closed with "401 unauthorized".
     */
    private MockResponse webSocket(RecordedRequest request) {
        LCUser me = LCUser.findBySessionToken(request.getHeader("X-LC-Session"));
        LCFriendshipRequest.setListener(this::requestChanged);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (me == null) {
                    webSocket.close(4401, "401 unauthorized");
                    return;
                }
                WebSocket previous;
                synchronized (FriendsEndpoints.this) {
                    previous = connections.put(me.getObjectId(), webSocket);
                }
                if (previous != null) {
                    previous.close(1000, "replaced");
                }
                pushOnline(me, true);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                closed(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
                closed(webSocket);
            }

            private void closed(WebSocket webSocket) {
                synchronized (FriendsEndpoints.this) {
                    if (me == null || connections.get(me.getObjectId()) != webSocket) {
                        return;
                    }
                    connections.remove(me.getObjectId());
                }
                pushOnline(me, false);
            }
        });
    }

    private void pushOnline(LCUser user, boolean online) {
        JsonObject extra = new JsonObject();
        extra.addProperty("online", online);
        pushToFriends(user, "/friend/online", extra);
    }

    /**
     * Pushes a request's creation to its receiver, and its acceptance or decline to its sender.
     */
    private void requestChanged(LCFriendshipRequest request) {
        String sender = request.getSourceUser().getObjectId();
        String receiver = ((LCUser) request.getServerData().get("friend")).getObjectId();
        String status = String.valueOf(request.getServerData().get("status"));
        JsonObject extra = new JsonObject();
        extra.addProperty("requestId", request.getObjectId());
        if (status.equals("pending")) {
            push(receiver, "/request/apply", sender, extra);
        } else {
            push(sender, status.equals("accepted") ? "/request/accept" : "/request/refund", receiver, extra);
        }
    }

    /**
     * Pushes a frame about user to each of its LeanCloud friends that is connected.
     */
    private void pushToFriends(LCUser user, String path, JsonObject extra) {
        List<LCFriendship> friendships;
        try {
            friendships = user.friendshipQuery().findInBackground().blockingFirst();
        } catch (RuntimeException e) {
            return;
        }
        for (LCFriendship friendship : friendships) {
            push(friendship.getFollowee().getObjectId(), path, user.getObjectId(), extra);
        }
    }

    /**
     * Sends {"header":{"path"},"body":{"userId", ...extra}} to the receiver when it is connected.
     */
    private void push(String receiver, String path, String userId, JsonObject extra) {
        WebSocket connection;
        synchronized (this) {
            connection = connections.get(receiver);
        }
        if (connection == null) {
            return;
        }
        JsonObject header = new JsonObject();
        header.addProperty("path", path);
        JsonObject body = extra == null ? new JsonObject() : extra.deepCopy();
        body.addProperty("userId", userId);
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        frame.add("body", body);
        connection.send(frame.toString());
    }

    private static MockResponse notFound() {
        return error(404, "user not found");
    }

    private static MockResponse error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", message);
        return LocalServer.json(code, error);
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
            return me == null ? error(401, "unauthorized") : handler.handle(request, me);
        });
    }
}
