// Stand-in for the LeanCloud client's user: authData login with sessions, and the friend graph
// (requests, friendships, blocks), served from the in-memory LCStore. Only a session issued by
// loginWithAuthData lets a user act.
package cn.leancloud;

import cn.leancloud.json.JSONObject;
import cn.leancloud.query.QueryConditions;

import com.taptap.signin.TapTapSignIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * A BaaS user. Results arrive on subscribe; errors as LCException.
 */
public class LCUser extends LCObject {
    String sessionToken;

    public LCUser() {
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Logs in the account that authData proves for platform, creating the user on its first login,
     * and issues a new session. The user becomes the stand-in's current user.
     * "taptap": authData "kid" or "access_token" of a token the TapTap sign-in issued (when both are
     * given they must belong to the same token); the account id is its openId, and "nickname" and
     * "avatar" come from its profile. "anonymous": the account id is authData "id".
     */
    public static <T extends LCUser> Observable<T> loginWithAuthData(Class<T> clazz, Map<String, Object> authData,
                                                                     String platform) {
        return Observable.fromCallable(() -> {
            Object kid = authData == null ? null : authData.get("kid");
            Object accessToken = authData == null ? null : authData.get("access_token");
            Object anonymousId = authData == null ? null : authData.get("id");
            TapTapSignIn.Account account = null;
            String accountId = null;
            // Only "taptap" and "anonymous" are accepted here, and any other platform ends in the
            // 403 below; the LeanCloud client instead sends the authData to its server under
            // whatever platform name it is given.
            if ("taptap".equals(platform)) {
                account = kid != null ? TapTapSignIn.findByKid(kid.toString())
                        : accessToken != null ? TapTapSignIn.findByAccessToken(accessToken.toString()) : null;
                if (account != null && (accessToken == null || accessToken.equals(account.token.accessToken))) {
                    accountId = account.openId;
                }
            } else if ("anonymous".equals(platform) && anonymousId != null && !anonymousId.toString().isEmpty()) {
                accountId = anonymousId.toString();
            }
            if (accountId == null) {
                throw new LCException(403, "authData not accepted for platform " + platform);
            }
            synchronized (LCStore.class) {
                String objectId = LCStore.accounts.get(platform + "/" + accountId);
                if (objectId == null) {
                    objectId = LCStore.newToken(24);
                    LCStore.accounts.put(platform + "/" + accountId, objectId);
                    Map<String, Object> data = new java.util.LinkedHashMap<>();
                    data.put("shortId", newShortId());
                    LCStore.users.put(objectId, data);
                }
                if (account != null) {
                    LCStore.users.get(objectId).put("nickname", account.name);
                    LCStore.users.get(objectId).put("avatar", account.avatar);
                }
                T user = LCStore.user(clazz, objectId);
                user.sessionToken = LCStore.newToken(25);
                LCStore.sessions.put(user.sessionToken, objectId);
                LCStore.current = user;
                return user;
            }
        });
    }

    /**
     * Ends the current user's session (it can no longer act) and clears the current user.
     */
    public static void endCurrentSession() {
        synchronized (LCStore.class) {
            if (LCStore.current != null && LCStore.current.sessionToken != null) {
                LCStore.sessions.remove(LCStore.current.sessionToken);
            }
            LCStore.current = null;
        }
    }

    /**
     * The user holding this session token, as an LCUser with that session, or null.
     */
    public static LCUser findBySessionToken(String sessionToken) {
        synchronized (LCStore.class) {
            String objectId = sessionToken == null ? null : LCStore.sessions.get(sessionToken);
            if (objectId == null) {
                return null;
            }
            try {
                LCUser user = LCStore.user(LCUser.class, objectId);
                user.sessionToken = sessionToken;
                return user;
            } catch (LCException e) {
                return null;
            }
        }
    }

    /**
     * A new T with the user's objectId, session and server data; null when user is null or T cannot be made.
     */
    public static <T extends LCUser> T cast(LCUser user, Class<T> clazz) {
        if (user == null) {
            return null;
        }
        try {
            T result = createWithoutData(clazz, user.getObjectId());
            result.sessionToken = user.sessionToken;
            result.getServerData().putAll(user.getServerData());
            return result;
        } catch (LCException e) {
            return null;
        }
    }

    public static LCQuery<LCUser> getQuery() {
        return new LCQuery<>(() -> {
            List<LCUser> rows = new ArrayList<>();
            for (String objectId : LCStore.users.keySet()) {
                rows.add(LCStore.user(LCUser.class, objectId));
            }
            return rows;
        });
    }

    /**
     * Users whose server data meets the conditions.
     */
    public static Observable<List<LCUser>> strictlyFind(QueryConditions conditions) {
        return Observable.fromCallable(() -> {
            List<LCUser> result = new ArrayList<>();
            synchronized (LCStore.class) {
                for (String objectId : LCStore.users.keySet()) {
                    LCUser user = LCStore.user(LCUser.class, objectId);
                    if (conditions.matches(user)) {
                        result.add(user);
                    }
                }
            }
            return result;
        });
    }

    /**
     * The current user's friendships: "user", "followee" (the friend), "friendStatus", "attributes".
     */
    public LCQuery<LCFriendship> friendshipQuery() {
        return new LCQuery<>(() -> {
            String me = LCStore.sessionUser(this);
            List<LCFriendship> rows = new ArrayList<>();
            for (LCStore.Row row : LCStore.friendships) {
                if (row.userId.equals(me)) {
                    LCFriendship friendship = new LCFriendship();
                    friendship.setObjectId(row.objectId);
                    friendship.getServerData().put("user", LCStore.user(LCUser.class, me));
                    friendship.getServerData().put("followee", LCStore.user(LCUser.class, row.otherId));
                    friendship.getServerData().put("friendStatus", true);
                    if (row.attributes != null) {
                        friendship.getServerData().put("attributes", row.attributes);
                    }
                    rows.add(friendship);
                }
            }
            return rows;
        });
    }

    /**
     * Requests sent to this user (requestToMe) or sent by it, whose status is in the status mask.
     * Both users are always filled in.
     */
    public LCQuery<LCFriendshipRequest> friendshipRequestQuery(int status, boolean includeTargetUser,
                                                               boolean requestToMe) {
        return new LCQuery<>(() -> {
            String me = LCStore.sessionUser(this);
            List<LCFriendshipRequest> rows = new ArrayList<>();
            for (LCStore.Row row : LCStore.requests.values()) {
                if ((requestToMe ? row.otherId : row.userId).equals(me) && (row.status & status) != 0) {
                    rows.add(LCStore.request(row));
                }
            }
            return rows;
        });
    }

    /**
     * The current user's blocks, each an instance of clazz with "user" (blocker) and "blockedUser".
     */
    public static <T extends LCObject> LCQuery<T> friendshipBlockQuery(Class<T> clazz) {
        return new LCQuery<>(() -> {
            String me = LCStore.sessionUser(LCStore.current);
            List<T> rows = new ArrayList<>();
            for (LCStore.Row row : LCStore.blocks) {
                if (row.userId.equals(me)) {
                    T relation = createWithoutData(clazz, row.objectId);
                    relation.getServerData().put("user", LCStore.user(LCUser.class, me));
                    relation.getServerData().put("blockedUser", LCStore.user(LCUser.class, row.otherId));
                    rows.add(relation);
                }
            }
            return rows;
        });
    }

    /**
     * Sends a pending request from this user to target, with the sender's attributes.
     */
    public Observable<LCFriendshipRequest> applyFriendshipInBackground(LCUser target, Map<String, Object> attributes) {
        return Observable.fromCallable(() -> {
            LCFriendshipRequest request;
            synchronized (LCStore.class) {
                String me = LCStore.sessionUser(this);
                LCStore.user(LCUser.class, target.getObjectId());
                LCStore.Row row = new LCStore.Row(me, target.getObjectId(), attributes);
                LCStore.requests.put(row.objectId, row);
                request = LCStore.request(row);
            }
            return LCStore.notifyChanged(request);
        });
    }

    /**
     * Accepts a request sent to this user: the two become friends both ways, this user's row with
     * these attributes, the sender's with the request's.
     */
    public Observable<LCFriendshipRequest> acceptFriendshipRequest(LCFriendshipRequest request,
                                                                   Map<String, Object> attributes) {
        return Observable.fromCallable(() -> {
            LCFriendshipRequest result;
            synchronized (LCStore.class) {
                LCStore.Row row = receivedRequest(request);
                row.status = LCFriendshipRequest.STATUS_ACCEPTED;
                if (LCStore.find(LCStore.friendships, row.otherId, row.userId) == null) {
                    LCStore.friendships.add(new LCStore.Row(row.otherId, row.userId, attributes));
                }
                if (LCStore.find(LCStore.friendships, row.userId, row.otherId) == null) {
                    LCStore.friendships.add(new LCStore.Row(row.userId, row.otherId, row.attributes));
                }
                result = LCStore.request(row);
            }
            return LCStore.notifyChanged(result);
        });
    }

    public Observable<LCFriendshipRequest> declineFriendshipRequest(LCFriendshipRequest request) {
        return Observable.fromCallable(() -> {
            LCFriendshipRequest result;
            synchronized (LCStore.class) {
                LCStore.Row row = receivedRequest(request);
                row.status = LCFriendshipRequest.STATUS_DECLINED;
                result = LCStore.request(row);
            }
            return LCStore.notifyChanged(result);
        });
    }

    /**
     * Removes a request this user sent or received.
     */
    public Observable<Boolean> deleteFriendshipRequest(LCFriendshipRequest request) {
        return Observable.fromCallable(() -> {
            synchronized (LCStore.class) {
                String me = LCStore.sessionUser(this);
                LCStore.Row row = LCStore.requests.get(request.getObjectId());
                if (row == null || !(row.userId.equals(me) || row.otherId.equals(me))) {
                    throw new LCException(404, "friendship request not found: " + request.getObjectId());
                }
                LCStore.requests.remove(row.objectId);
                return true;
            }
        });
    }

    /**
     * Ends the friendship with this user, both ways.
     */
    public Observable<JSONObject> unfollowInBackground(String objectId) {
        return Observable.fromCallable(() -> {
            synchronized (LCStore.class) {
                String me = LCStore.sessionUser(this);
                LCStore.friendships.remove(LCStore.find(LCStore.friendships, me, objectId));
                LCStore.friendships.remove(LCStore.find(LCStore.friendships, objectId, me));
            }
            return new JSONObject();
        });
    }

    public Observable<JSONObject> blockFriendInBackground(String objectId) {
        return Observable.fromCallable(() -> {
            synchronized (LCStore.class) {
                String me = LCStore.sessionUser(this);
                LCStore.user(LCUser.class, objectId);
                if (LCStore.find(LCStore.blocks, me, objectId) == null) {
                    LCStore.blocks.add(new LCStore.Row(me, objectId, null));
                }
            }
            return new JSONObject();
        });
    }

    public Observable<JSONObject> unblockFriendInBackground(String objectId) {
        return Observable.fromCallable(() -> {
            synchronized (LCStore.class) {
                LCStore.blocks.remove(LCStore.find(LCStore.blocks, LCStore.sessionUser(this), objectId));
            }
            return new JSONObject();
        });
    }

    private LCStore.Row receivedRequest(LCFriendshipRequest request) throws LCException {
        String me = LCStore.sessionUser(this);
        LCStore.Row row = LCStore.requests.get(request.getObjectId());
        if (row == null || !row.otherId.equals(me)) {
            throw new LCException(404, "friendship request not found: " + request.getObjectId());
        }
        return row;
    }

    private static String newShortId() {
        String shortId;
        do {
            shortId = LCStore.newToken(6);
        } while (shortIdTaken(shortId));
        return shortId;
    }

    private static boolean shortIdTaken(String shortId) {
        for (Map<String, Object> data : LCStore.users.values()) {
            if (shortId.equals(data.get("shortId"))) {
                return true;
            }
        }
        return false;
    }
}
