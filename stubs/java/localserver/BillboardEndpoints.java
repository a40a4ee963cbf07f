// Stand-in for the vendor's billboard servers, in memory (see the class comment).
package localserver;

import com.tapsdk.billboard.model.BadgeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the vendor's billboard servers: the announcement page, the red dot, the reading
 * records and the track log. In memory: the clients and announcements that the run or test adds,
 * and what the SDK sends. The red dot is 1 while an announcement matching the user's dimensions and
 * template is newer than the user's last reading record.
 */
public class BillboardEndpoints {
    /**
     * The client id of each page served, in order.
     */
    public final BlockingQueue<String> pagesServed = new LinkedBlockingQueue<>();
    /**
     * "clientId/uid" of each reading record received, in order.
     */
    public final BlockingQueue<String> readingRecords = new LinkedBlockingQueue<>();
    /**
     * Each track call received, with its parameters.
     */
    public final BlockingQueue<HttpUrl> trackEvents = new LinkedBlockingQueue<>();

    private final Map<String, String> clientTokens = new ConcurrentHashMap<>();
    private final Map<String, String> closeButtonImages = new ConcurrentHashMap<>();
    private final List<Announcement> announcements = new CopyOnWriteArrayList<>();
    private final Map<String, Long> lastRead = new ConcurrentHashMap<>();
    /**
     * Orders announcements and reading records.
     */
    private final AtomicLong clock = new AtomicLong();

    BillboardEndpoints(LocalServer server) {
        server.route("GET", BadgeModel.PATH_BADGE, this::badge)
                .route("POST", BadgeModel.PATH_READING_RECORDS, this::readingRecord)
                .route("GET", "/logstores/web_tds_logs/track", this::track)
                .route("GET", "/webapp/{clientId}", this::page);
    }

    /**
     * A client the server answers; closeButtonImg may be null for none.
     */
    public BillboardEndpoints addClient(String clientId, String clientToken, String closeButtonImg) {
        clientTokens.put(clientId, clientToken);
        if (closeButtonImg != null) {
            closeButtonImages.put(clientId, closeButtonImg);
        }
        return this;
    }

    /**
     * Publishes an announcement now, for users whose dimensions include all of these, and whose
     * template is this one (null: any template).
     */
    public BillboardEndpoints announce(String clientId, String template, Map<String, String> dimensions,
                                       String title, String link) {
        announcements.add(new Announcement(clientId, template, dimensions, title, link, clock.incrementAndGet()));
        return this;
    }

    private MockResponse badge(RecordedRequest request, Map<String, String> pathParams) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        String clientId = url.queryParameter("client_id");
        if (!knownClient(clientId, url.queryParameter("client_token"))) {
            return unauthorized();
        }
        Long read = lastRead.get(clientId + "/" + url.queryParameter("uid"));
        int showRedDot = 0;
        for (Announcement announcement : matching(clientId, url.queryParameter("dimension_list"),
                url.queryParameter("template"))) {
            if (read == null || announcement.publishedAt > read) {
                showRedDot = 1;
            }
        }
        return ok(new JSONObject().put("show_red_dot", showRedDot)
                .put("close_button_img", closeButtonImages.get(clientId)));
    }

    private MockResponse readingRecord(RecordedRequest request, Map<String, String> pathParams) throws JSONException {
        JSONObject record = new JSONObject(request.getBody().readUtf8());
        String clientId = record.optString("client_id");
        if (!knownClient(clientId, record.optString("client_token"))) {
            return unauthorized();
        }
        String reader = clientId + "/" + record.optString("uid");
        lastRead.put(reader, clock.incrementAndGet());
        readingRecords.add(reader);
        return ok(new JSONObject());
    }

    private MockResponse track(RecordedRequest request, Map<String, String> pathParams) throws JSONException {
        trackEvents.add(request.getRequestUrl());
        return ok(new JSONObject());
    }

    /**
     * The page lists the client's announcements that match the "business" parameter: Base64 (URL
     * safe) of "k=v&k=v" with dimension_list, template and the client token as query_nameless.
     */
    private MockResponse page(RecordedRequest request, Map<String, String> pathParams) throws JSONException {
        String clientId = pathParams.get("clientId");
        Map<String, String> business = new HashMap<>();
        String encoded = request.getRequestUrl().queryParameter("business");
        String query = encoded == null ? "" : new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                business.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        if (!knownClient(clientId, business.get("query_nameless"))) {
            return unauthorized();
        }
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (Announcement announcement : matching(clientId, business.get("dimension_list"), business.get("template"))) {
            html.append("<li><a href=\"").append(announcement.link).append("\">")
                    .append(announcement.title).append("</a></li>");
        }
        pagesServed.add(clientId);
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(html.append("</ul></body></html>").toString());
    }

    private boolean knownClient(String clientId, String clientToken) {
        return clientId != null && clientToken != null && clientToken.equals(clientTokens.get(clientId));
    }

    /**
     * dimensionList is the SDK's JSON [{"k":"v"}, ...], or null for none.
     */
    private List<Announcement> matching(String clientId, String dimensionList, String template) throws JSONException {
        Map<String, String> dimensions = new HashMap<>();
        JSONArray array = dimensionList == null ? new JSONArray() : new JSONArray(dimensionList);
        for (int i = 0; i < array.length(); i++) {
            JSONObject dimension = array.getJSONObject(i);
            for (Iterator<String> keys = dimension.keys(); keys.hasNext(); ) {
                String key = keys.next();
                dimensions.put(key, dimension.getString(key));
            }
        }
        List<Announcement> found = new ArrayList<>();
        for (Announcement announcement : announcements) {
            if (announcement.clientId.equals(clientId)
                    && (announcement.template == null || announcement.template.equals(template))
                    && dimensions.entrySet().containsAll(announcement.dimensions.entrySet())) {
                found.add(announcement);
            }
        }
        return found;
    }

    private static MockResponse ok(JSONObject data) throws JSONException {
        return LocalServer.json(200, new JSONObject().put("success", true).put("data", data));
    }

    private static MockResponse unauthorized() throws JSONException {
        return LocalServer.json(401, new JSONObject().put("success", false).put("data", new JSONObject()
                .put("code", 401).put("error", "unauthorized")
                .put("error_description", "unknown client or client token").put("msg", "unauthorized")));
    }

    private static class Announcement {
        final String clientId;
        final String template;
        final Map<String, String> dimensions;
        final String title;
        final String link;
        final long publishedAt;

        Announcement(String clientId, String template, Map<String, String> dimensions, String title, String link,
                     long publishedAt) {
            this.clientId = clientId;
            this.template = template;
            this.dimensions = dimensions == null ? Collections.<String, String>emptyMap() : dimensions;
            this.title = title;
            this.link = link;
            this.publishedAt = publishedAt;
        }
    }
}
