// Stand-in for the LeanCloud BaaS server's data: users, accounts, sessions, friendship requests,
// friendships and blocks, kept in memory. Guarded by the class lock.
package cn.leancloud;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LCStore {

    /**
     * A row of a relation table: userId -> otherId (request sender -> receiver, user -> followee,
     * blocker -> blocked), and a request's status and attributes.
     */
    static final class Row {
        final String objectId = newToken(12);
        final String userId;
        final String otherId;
        final Map<String, Object> attributes;
        int status = LCFriendshipRequest.STATUS_PENDING;

        Row(String userId, String otherId, Map<String, Object> attributes) {
            this.userId = userId;
            this.otherId = otherId;
            this.attributes = attributes;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";

    /** objectId -> server data ("nickname", "avatar", "shortId"). */
    static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** platform + "/" + account id -> objectId. */
    static final Map<String, String> accounts = new HashMap<>();
    /** session token -> objectId. */
    static final Map<String, String> sessions = new HashMap<>();
    static final Map<String, Row> requests = new LinkedHashMap<>();
    static final List<Row> friendships = new ArrayList<>();
    static final List<Row> blocks = new ArrayList<>();
    /** The user of the last login, until its session is ended. */
    static LCUser current;

    private LCStore() {
    }

    static String newToken(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return builder.toString();
    }

    /**
     * The user's objectId while it holds a session that login issued to it.
     */
    static String sessionUser(LCUser user) throws LCException {
        String objectId = user == null || user.sessionToken == null ? null : sessions.get(user.sessionToken);
        if (objectId == null || !objectId.equals(user.getObjectId())) {
            throw new LCException(401, "no session issued by login");
        }
        return objectId;
    }

    /**
     * A new instance of clazz holding the stored user's data, without a session.
     */
    static <T extends LCUser> T user(Class<T> clazz, String objectId) throws LCException {
        Map<String, Object> data = objectId == null ? null : users.get(objectId);
        if (data == null) {
            throw new LCException(404, "user not found: " + objectId);
        }
        T user = LCObject.createWithoutData(clazz, objectId);
        user.getServerData().putAll(data);
        return user;
    }

    static Row find(List<Row> rows, String userId, String otherId) {
        for (Row row : rows) {
            if (row.userId.equals(userId) && row.otherId.equals(otherId)) {
                return row;
            }
        }
        return null;
    }

    static LCFriendshipRequest request(Row row) throws LCException {
        LCFriendshipRequest request = new LCFriendshipRequest();
        request.setObjectId(row.objectId);
        request.getServerData().put("user", user(LCUser.class, row.userId));
        request.getServerData().put("friend", user(LCUser.class, row.otherId));
        request.getServerData().put("status", row.status == LCFriendshipRequest.STATUS_PENDING ? "pending"
                : row.status == LCFriendshipRequest.STATUS_ACCEPTED ? "accepted" : "declined");
        if (row.attributes != null) {
            request.getServerData().put("attributes", row.attributes);
        }
        return request;
    }

    static LCFriendshipRequest notifyChanged(LCFriendshipRequest request) {
        LCFriendshipRequest.Listener listener = LCFriendshipRequest.listener;
        if (listener != null) {
            listener.onChanged(request);
        }
        return request;
    }
}
