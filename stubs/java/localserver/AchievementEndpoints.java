// Stand-in for the achievement server: a catalogue per client, filled by the run or test, and each
// user's progress kept in memory. A user's progress is read and written only with that user's
// session, as the LeanCloud stand-in issued it.
package localserver;

import cn.leancloud.LCUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Below {@link #BASE}: GET achievements/languages/{lang} (the catalogue), GET
 * users/{userId}/achievements/languages/{lang} (the user's progress) and POST
 * users/{userId}/achievements (the progress upload). Replies use the envelope
 * {"success":..,"data":..}; errors carry data.code, error, error_description and msg.
 */
public class AchievementEndpoints {
    public static final String BASE = "/achievement/api/v1/clients/{clientId}/";
    public static final int CODE_SYNC = 6;
    public static final String ERROR_SYNC = "1001";
    private static final Map<String, Map<String, JSONObject>> CATALOGUES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, long[]>> PROGRESS = new ConcurrentHashMap<>();

    public AchievementEndpoints(LocalServer server) {
        server.route("GET", BASE + "achievements/languages/{lang}", (request, path) -> catalogue(path))
                .route("GET", BASE + "users/{userId}/achievements/languages/{lang}", (request, path) -> progress(request, path))
                .route("POST", BASE + "users/{userId}/achievements", (request, path) -> upload(request, path));
    }

    /**
     * Adds an entry to the client's catalogue: the fields of an achievement ("achievementId",
     * "displayId", "achieveIcon", "step" of at least 1, "visible", "fullAchievement" for the crown
     * that all others complete, "stats" with "level" 1-4 and "rarity" a fraction), with "title" and
     * "subTitle" as objects from language, such as "en_US", to text.
     */
    public static synchronized void addAchievement(String clientId, JSONObject achievement) {
        JSONObject stats = achievement.optJSONObject("stats");
        if (achievement.optInt("step") < 1 || stats == null || stats.optInt("level") < 1 || stats.optInt("level") > 4
                || !(stats.optDouble("rarity") >= 0 && stats.optDouble("rarity") <= 1)) {
            throw new IllegalArgumentException("step, level or rarity out of range: " + achievement);
        }
        CATALOGUES.computeIfAbsent(clientId, id -> new LinkedHashMap<>()).put(achievement.optString("achievementId"), achievement);
    }

    /**
     * The step the server holds for the user, 0 when none.
     */
    public static synchronized int reachedStep(String clientId, String userId, String achievementId) {
        long[] progress = progressOf(clientId, userId).get(achievementId);
        return progress == null ? 0 : (int) progress[0];
    }

    private static synchronized MockResponse catalogue(Map<String, String> path) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject achievement : catalogueOf(path.get("clientId")).values()) {
            list.put(bean(achievement, path.get("lang"), null));
        }
        return success(new JSONObject().put("list", list));
    }

    private static synchronized MockResponse progress(RecordedRequest request, Map<String, String> path) throws Exception {
        if (!isSessionOf(request, path.get("userId"))) {
            return unauthorized();
        }
        Map<String, JSONObject> catalogue = catalogueOf(path.get("clientId"));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, long[]> entry : progressOf(path.get("clientId"), path.get("userId")).entrySet()) {
            list.put(bean(catalogue.get(entry.getKey()), path.get("lang"), entry.getValue()));
        }
        return success(new JSONObject().put("list", list));
    }

    /**
     * Steps only rise and stop at the catalogue's step; the reached time is kept from when an
     * entry became full. An unknown achievement refuses the whole upload with the sync error, so the
     * client fetches again. When all other entries are full, the crown becomes full and is answered
     * as data.fullAchievement.
     */
    private static synchronized MockResponse upload(RecordedRequest request, Map<String, String> path) throws Exception {
        if (!isSessionOf(request, path.get("userId"))) {
            return unauthorized();
        }
        Map<String, JSONObject> catalogue = catalogueOf(path.get("clientId"));
        JSONArray list = new JSONObject(request.getBody().readUtf8()).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (!catalogue.containsKey(list.getJSONObject(i).optString("achievementId"))) {
                return error(400, CODE_SYNC, ERROR_SYNC, "unknown achievement " + list.getJSONObject(i).optString("achievementId"));
            }
        }
        Map<String, long[]> progress = progressOf(path.get("clientId"), path.get("userId"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject sent = list.getJSONObject(i);
            raise(progress, catalogue.get(sent.getString("achievementId")), sent.optInt("step"), sent.optLong("reachedTime"));
        }
        JSONObject crown = null;
        List<JSONObject> notFull = new ArrayList<>();
        for (JSONObject achievement : catalogue.values()) {
            long[] held = progress.get(achievement.getString("achievementId"));
            if (achievement.optBoolean("fullAchievement")) {
                crown = achievement;
            } else if (held == null || held[0] < achievement.getInt("step")) {
                notFull.add(achievement);
            }
        }
        Object fullAchievement = JSONObject.NULL;
        if (crown != null && notFull.isEmpty() && raise(progress, crown, crown.getInt("step"), 0)) {
            fullAchievement = bean(crown, null, progress.get(crown.getString("achievementId")));
        }
        return success(new JSONObject().put("fullAchievement", fullAchievement));
    }

    /**
     * Returns whether the entry became full now.
     */
    private static boolean raise(Map<String, long[]> progress, JSONObject achievement, int sentStep, long sentTime) {
        int step = achievement.optInt("step");
        long[] held = progress.computeIfAbsent(achievement.optString("achievementId"), id -> new long[2]);
        boolean wasFull = held[0] >= step;
        held[0] = Math.min(step, Math.max(held[0], sentStep));
        if (!wasFull && held[0] >= step) {
            held[1] = sentTime > 0 ? sentTime : System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * The catalogue entry with its texts in the language (or the first one given), and the progress
     * when there is one.
     */
    private static JSONObject bean(JSONObject achievement, String lang, long[] progress) throws Exception {
        JSONObject bean = new JSONObject(achievement.toString());
        for (String key : new String[]{"title", "subTitle"}) {
            JSONObject texts = achievement.optJSONObject(key);
            String text = texts == null ? null : texts.optString(lang, null);
            if (text == null && texts != null && texts.length() > 0) {
                text = texts.optString(texts.keys().next());
            }
            bean.put(key, text == null ? JSONObject.NULL : text);
        }
        if (progress != null) {
            bean.put("reachedStep", progress[0]).put("reachedTime", progress[1]);
        }
        return bean;
    }

    private static boolean isSessionOf(RecordedRequest request, String userId) {
        LCUser user = LCUser.findBySessionToken(request.getHeader("X-LC-Session"));
        return user != null && userId.equals(user.getObjectId());
    }

    private static Map<String, JSONObject> catalogueOf(String clientId) {
        return CATALOGUES.getOrDefault(clientId, new LinkedHashMap<>());
    }

    private static Map<String, long[]> progressOf(String clientId, String userId) {
        return PROGRESS.computeIfAbsent(clientId + "/" + userId, key -> new LinkedHashMap<>());
    }

    private static MockResponse success(JSONObject data) throws Exception {
        return LocalServer.json(200, new JSONObject().put("success", true).put("data", data));
    }

    private static MockResponse unauthorized() throws Exception {
        return error(401, 401, "unauthorized", "a session of this user is needed");
    }

    private static MockResponse error(int status, int code, String error, String description) throws Exception {
        return LocalServer.json(status, new JSONObject().put("success", false).put("data", new JSONObject()
                .put("code", code).put("error", error).put("error_description", description).put("msg", description)));
    }
}
