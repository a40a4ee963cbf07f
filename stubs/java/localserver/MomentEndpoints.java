// Stand-in for the moment servers: the unread notice count, the moment web page and the images
// of its feed, kept in memory.
package localserver;

import com.google.gson.JsonObject;
import com.taptap.signin.TapTapSignIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The notice endpoint counts the unread notices of an app (for every player) and of one player in
 * it; it answers only a MAC authorization signed with a token the TapTap sign-in stand-in issued.
 * The page is a plain one: it shows its launch data and posts back, through the SDK's
 * "TapMoment" JavaScript interface, the messages a real moment page would.
 */
public class MomentEndpoints {
    private static final Map<String, Integer> appNotices = new HashMap<>();
    private static final Map<String, Integer> userNotices = new HashMap<>();
    private static final Map<String, byte[]> images = new LinkedHashMap<>();

    MomentEndpoints(LocalServer server) {
        server.route("GET", "/api/feed/v6/reminder-with-user", this::reminder)
                .route("GET", "/page/{component}", this::page)
                .route("GET", "/images/{name}", this::image);
    }

    /**
     * A notice for every player of the app.
     */
    public static synchronized void addAppNotice(String clientId) {
        appNotices.merge(clientId, 1, Integer::sum);
    }

    /**
     * A notice for one TapTap account (by its open id) in the app.
     */
    public static synchronized void addUserNotice(String clientId, String openId) {
        userNotices.merge(clientId + "/" + openId, 1, Integer::sum);
    }

    /**
     * Adds an image to the page's feed, served at /images/{name}.
     */
    public static synchronized void putImage(String name, byte[] bytes) {
        images.put(name, bytes);
    }

    private MockResponse reminder(RecordedRequest request, Map<String, String> path) throws Exception {
        String clientId = request.getRequestUrl().queryParameter("client_id");
        if (clientId == null || clientId.isEmpty()) {
            return failure(400, "client_id is missing");
        }
        TapTapSignIn.Account account = LocalServer.macSigner(request);
        if (account == null) {
            return failure(401, "invalid authorization");
        }
        JsonObject data = new JsonObject();
        synchronized (MomentEndpoints.class) {
            data.addProperty("appNoticeNum", appNotices.getOrDefault(clientId, 0));
            data.addProperty("userNoticeNum", userNotices.getOrDefault(clientId + "/" + account.openId, 0));
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", data);
        return LocalServer.json(200, body);
    }

    private static MockResponse failure(int status, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("code", status);
        data.addProperty("msg", message);
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.add("data", data);
        return LocalServer.json(status, body);
    }

    private MockResponse image(RecordedRequest request, Map<String, String> path) {
        byte[] bytes;
        synchronized (MomentEndpoints.class) {
            bytes = images.get(path.get("name"));
        }
        if (bytes == null) {
            return failure(404, "no image " + path.get("name"));
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
    }

    private MockResponse page(RecordedRequest request, Map<String, String> path) {
        List<String> names;
        synchronized (MomentEndpoints.class) {
            names = new ArrayList<>(images.keySet());
        }
        StringBuilder feed = new StringBuilder();
        for (String name : names) {
            feed.append("<img src=\"/images/").append(name).append("\" width=\"120\">");
        }
        String html = PAGE.replace("{component}", path.get("component")).replace("{feed}", feed);
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>Moments</title></head><body>\n"
            + "<h3 id=\"title\"></h3><pre id=\"launch\"></pre><div id=\"actions\"></div><div id=\"files\"></div>"
            + "<div id=\"feed\">{feed}</div>\n<script>\n"
            + "var component = '{component}';\n"
            + "var launch = JSON.parse(TapMoment.getLaunchParams());\n"
            + "var data = launch.data ? JSON.parse(launch.data) : {};\n"
            + "function post(name, params) { TapMoment.postEvent(name + '.moment.taptap.action', JSON.stringify(params || {})); }\n"
            + "function button(text, onClick) { var b = document.createElement('button'); b.textContent = text;"
            + " b.onclick = onClick; document.getElementById('actions').appendChild(b); }\n"
            + "function onLongClickFinally(isRunning) { document.getElementById('title').textContent += isRunning ? ' (saved)' : ''; }\n"
            + "document.getElementById('title').textContent = component || 'home';\n"
            + "document.getElementById('launch').textContent = JSON.stringify(launch, null, 2);\n"
            + "if (component == 'moment-editor' || component == 'video-editor') {\n"
            + "  (data.image_paths || []).forEach(function (p) { var img = document.createElement('img'); img.width = 80;"
            + " img.src = 'data:image/*;base64,' + TapMoment.readFile(p); document.getElementById('files').appendChild(img); });\n"
            + "  button('Publish', function () { var empty = !data.image_paths && !data.video_paths && !data.content && !data.title;"
            + " post(empty ? 'publish_fail' : 'publish_success'); if (!empty) TapMoment.close(); });\n"
            + "  button('Cancel', function () { post('publish_cancel'); TapMoment.close(); });\n"
            + "} else if (component == 'entry') {\n"
            + "  button('Join scene', function () { post('scene_event', {event: JSON.stringify({scene: JSON.parse(launch.params).id})}); });\n"
            + "}\n"
            + "button('Log in', function () { var token = TapMoment.getAccessToken(); if (token) post('login_success', {token: token}); });\n"
            + "button('Close', function () { TapMoment.close(); });\n"
            + "Array.prototype.forEach.call(document.querySelectorAll('#feed img'), function (img) {\n"
            + "  img.oncontextmenu = function (e) { e.preventDefault(); TapMoment.onLongClick(JSON.stringify({type: 1, data: img.src})); };\n"
            + "});\n"
            + "</script></body></html>";
}
