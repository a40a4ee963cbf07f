/*
 * Tests TDSFollows and the follow and status methods of the TDSFriendsService bridge against the
 * shared SERVER, reusing TDSFriendsTest's helpers: login switches the current player, unique makes
 * fresh names, await runs an async call and hands back its outcome, waitFor polls until a
 * condition holds. Each test first logs several players in to create them, then logs back in as
 * whoever must act next, so the order of login calls decides which user each call runs as. Bridge
 * replies are parsed to JSONObject; lists that waitFor reads while callbacks add to them are
 * CopyOnWriteArrayLists, so iteration never meets a concurrent change.
 */
package com.tapsdk.friends;

import static com.tapsdk.friends.TDSFriendsTest.SERVER;
import static com.tapsdk.friends.TDSFriendsTest.await;
import static com.tapsdk.friends.TDSFriendsTest.login;
import static com.tapsdk.friends.TDSFriendsTest.unique;
import static com.tapsdk.friends.TDSFriendsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.entities.CachePolicy;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;
import com.tapsdk.friends.entities.HandleResult;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.ThirdPartyFriend;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tds.common.bridge.BridgeDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TDSFollowsTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // Returns the activity the bridge calls below need.
        activity = TDSFriendsTest.initThroughBootstrap();
    }

    @After
    public void tearDown() {
        // Logs out so the next test does not start as this test's last player.
        TDSUser.logOut();
    }

    @Test
    public void onlineOfflineAndStatusEventsThroughTheBridge() throws Exception {
        String me = unique("me");
        String requester = unique("requester");
        String accepter = unique("accepter");
        String decliner = unique("decliner");
        TDSUser requesterUser = login(requester);
        TDSUser accepterUser = login(accepter);
        TDSUser declinerUser = login(decliner);
        // me logs in last, so the listener registration and the online call run as me.
        TDSUser meUser = login(me);
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        // Status events arrive as bridge replies, each with a code and usually a wrapper JSON
        // string.
        bridge("registerFriendsStatusListener", "{}", events::add);
        assertTrue(bridgeAwait("online", "{}").getBoolean("success"));
        // Going online sends an event with code 100; after it me shows as online to a search.
        awaitEvent(events, 100);
        assertTrue(await(r -> TDSFriends.searchUserById(meUser.getObjectId(), r)).<TDSFriendInfo>get().isOnline());

        login(requester);
        // As requester, send me a request, then back as me wait for the code 0 event whose wrapper
        // carries the request objectId and the requester's info.
        await(r -> TDSFriends.addFriend(meUser.getObjectId(), r)).get();
        login(me);
        JSONObject coming = new JSONObject(awaitEvent(events, 0).getString("wrapper"));
        assertEquals(requesterUser.getObjectId(), coming.getJSONObject("friendInfo").getJSONObject("user").getString("objectId"));
        // A request rebuilt from its objectId alone is what acceptFriendRequest receives here.
        LCFriendshipRequest comingRequest = request(coming.getString("objectId"));
        await(r -> TDSFriends.acceptFriendRequest(comingRequest, null, r)).get();
        await(r -> TDSFriends.addFriend(accepterUser.getObjectId(), r)).get();
        await(r -> TDSFriends.addFriend(declinerUser.getObjectId(), r)).get();
        // These answers pass null callbacks, so they are not awaited; the events they cause are
        // waited for below as me.
        answerAs(accepter, request -> TDSFriends.acceptFriendRequest(request, null, null));
        answerAs(decliner, request -> TDSFriends.declineFriendRequest(request, null));
        login(me);
        // Codes 2, 10 and 1 are awaited after the answers; the code 10 event carries the accepter.
        awaitEvent(events, 2);
        assertEquals(accepterUser.getObjectId(), new JSONObject(awaitEvent(events, 10).getString("wrapper"))
                .getJSONObject("user").getString("objectId"));
        awaitEvent(events, 1);

        // A raw web socket with the requester's session token connects the requester as a second
        // device without changing the test's login; the server URL's http scheme becomes ws.
        WebSocket requesterDevice = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(SERVER.start().replace("http", "ws") + "/friend/ws")
                .header("X-LC-Session", requesterUser.getSessionToken()).build(), new WebSocketListener() {
        });
        // Opening that socket gives a code 20 event with the requester's id, and closing it gives
        // code 21.
        assertEquals(requesterUser.getObjectId(), awaitEvent(events, 20).getString("wrapper"));
        login(requester);
        // As requester, set rich presence; me then gets a code 31 event carrying the new map
        // value.
        await(r -> TDSFriends.setRichPresence("map", "cave", r)).get();
        login(me);
        JSONObject changed = new JSONObject(awaitEvent(events, 31).getString("wrapper"));
        assertEquals("cave", changed.getJSONObject("richPresence").getString("map"));
        // 1000 is the normal-closure code for a web socket.
        requesterDevice.close(1000, null);
        assertEquals(requesterUser.getObjectId(), awaitEvent(events, 21).getString("wrapper"));

        bridge("offline", "{}", null);
        // Going offline takes effect asynchronously, so the search is repeated until me shows
        // offline.
        waitFor(() -> !await(r -> TDSFriends.searchUserById(meUser.getObjectId(), r)).<TDSFriendInfo>get().isOnline());
        bridge("removeFriendsStatusListener", "{}", null);
    }

    @Test
    public void followUnfollowBlockUnblockAndTheFourListsWithCursors() {
        TDSUser first = login(unique("first"));
        TDSUser second = login(unique("second"));
        TDSUser blocked = login(unique("blocked"));
        String me = unique("me");
        TDSUser meUser = login(me);
        // follow with extra attributes answers a HandleResult with code 0.
        HandleResult result = await(r -> TDSFollows.follow(first.getObjectId(), Collections.singletonMap("from", "lobby"), r)).get();
        assertEquals(0, result.getCode());
        await(r -> TDSFollows.followByShortCode(shortId(second), r)).get();
        // An unknown user id gives an error with code 404.
        assertEquals(404, await(r -> TDSFollows.follow("nobody", r)).error().code);
        // Logging in by first's nickname acts as first again; first then follows me, so first is
        // both followee and follower.
        login(first.getServerData().get("nickname").toString());
        await(r -> TDSFollows.follow(meUser.getObjectId(), r)).get();
        login(me);

        // A page size of 1 walks the cursor: page one holds first, page two holds second and
        // returns a null cursor.
        FriendRequestConfig one = new FriendRequestConfig.Builder().pageSize(1).build();
        FriendResult page = await(r -> TDSFollows.queryFolloweeList(one, null, r)).get();
        assertEquals(first.getObjectId(), page.getFriendList().get(0).getUser().getObjectId());
        FriendResult last = await(r -> TDSFollows.queryFolloweeList(one, page.getCursor(), r)).get();
        assertEquals(second.getObjectId(), last.getFriendList().get(0).getUser().getObjectId());
        assertNull(last.getCursor());
        // Only first follows back, so the mutual list starts with first and the follower list is
        // exactly first.
        assertEquals(first.getObjectId(), ids(TDSFollows::queryMutualList).get(0));
        assertEquals(Collections.singletonList(first.getObjectId()), ids(TDSFollows::queryFollowerList));

        await(r -> TDSFollows.block(blocked.getObjectId(), r)).get();
        await(r -> TDSFollows.blockByShortCode(shortId(second), r)).get();
        assertEquals(2, ids(TDSFollows::queryBlockList).size());
        await(r -> TDSFollows.unblock(blocked.getObjectId(), r)).get();
        await(r -> TDSFollows.unblockByShortCode(shortId(second), r)).get();
        assertTrue(ids(TDSFollows::queryBlockList).isEmpty());
        await(r -> TDSFollows.unfollow(first.getObjectId(), r)).get();
        await(r -> TDSFollows.unfollowByShortCode(shortId(second), r)).get();
        assertTrue(ids(TDSFollows::queryFolloweeList).isEmpty());
        assertTrue(ids(TDSFollows::queryMutualList).isEmpty());
        // toString joins its parts with no separator, giving this exact text for a result of
        // nulls.
        assertEquals("data = nullcursor = null", new FriendResult(null, null).toString());

        // A logout while the follow is under way: the answer reaches the callback, and nothing throws.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // The current thread's handler is swapped so anything thrown on it while the follow
        // answers after logout is collected, then restored.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // logOut runs right after follow is started, before its answer; await still waits for the
        // callback.
        await(r -> {
            TDSFollows.follow(first.getObjectId(), r);
            TDSUser.logOut();
        });
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        assertEquals(Collections.emptyList(), thrown);
    }

    @Test
    public void thirdPartyFollowBlockAndLists() {
        TDSUser first = login(unique("first"));
        TDSUser second = login(unique("second"));
        TDSUser meUser = login(unique("me"));
        // Follows first by user and second by short code, so the followee list holds them in that
        // order.
        await(r -> TDSFollows.followTapUser(first, r)).get();
        await(r -> TDSFollows.followTapUserByShortCode(shortId(second), r)).get();
        // ONLY_NETWORK makes every query ask the server; cacheFirst below keeps the default policy
        // instead.
        ThirdPartyFriendRequestConfig network = new ThirdPartyFriendRequestConfig.Builder()
                .platform(ThirdPartyFriendRequestConfig.PLATFORM_TAPTAP).cachePolicy(CachePolicy.ONLY_NETWORK).build();
        List<ThirdPartyFriend> followees = thirdParty(TDSFollows::queryThirdPartyFolloweeList, network);
        // The third-party entry gives first's nickname as userName and links second's TDS info.
        assertEquals(first.getServerData().get("nickname"), followees.get(0).getUserName());
        assertEquals(second.getObjectId(), followees.get(1).getTdsFriendInfo().getUser().getObjectId());

        login(first.getServerData().get("nickname").toString());
        // As first: follow me by id and block second; first's mutual list then holds one entry and
        // its block list one.
        await(r -> TDSFollows.followTapUserById(meUser.getObjectId(), r)).get();
        await(r -> TDSFollows.blockTapUserById(second.getObjectId(), r)).get();
        assertEquals(1, thirdParty(TDSFollows::queryThirdPartyMutualList, network).size());
        assertEquals(1, thirdParty(TDSFollows::queryThirdPartyBlockList, network).size());
        await(r -> TDSFollows.unblockTapUserByShortCode(shortId(second), r)).get();
        assertTrue(thirdParty(TDSFollows::queryThirdPartyBlockList, network).isEmpty());

        ThirdPartyFriendRequestConfig cacheFirst = new ThirdPartyFriendRequestConfig.Builder()
                .platform(ThirdPartyFriendRequestConfig.PLATFORM_TAPTAP).build();
        // After this query, unfollowing me leaves the cacheFirst answer at 1 while the network
        // query is empty.
        assertEquals(1, thirdParty(TDSFollows::queryThirdPartyFolloweeList, cacheFirst).size());
        await(r -> TDSFollows.unfollowTapUser(meUser, r)).get();
        assertEquals(1, thirdParty(TDSFollows::queryThirdPartyFolloweeList, cacheFirst).size());
        assertTrue(thirdParty(TDSFollows::queryThirdPartyFolloweeList, network).isEmpty());
    }

    @Test
    public void bridgeCallsRepliesAndToast() throws Exception {
        TDSUser other = login(unique("other"));
        login(unique("me"));
        // Bridge args are JSON strings built by concatenation; the found user comes back inside
        // wrapper.
        JSONObject found = bridgeAwait("queryFriendByShortCode", "{\"shortCode\":\"" + shortId(other) + "\"}");
        assertEquals(other.getObjectId(), new JSONObject(found.getString("wrapper")).getJSONObject("user").getString("objectId"));
        // An unknown objectId answers a wrapper whose code is 404.
        JSONObject error = new JSONObject(bridgeAwait("queryFriendByObjectId", "{\"objectId\":\"nobody\"}").getString("wrapper"));
        assertEquals(404, error.getInt("code"));
        // richPresence is itself a JSON string inside the args, hence the double escaping.
        assertTrue(bridgeAwait("saveRichPresence", "{\"richPresence\":\"{\\\"map\\\":\\\"sea\\\"}\"}").getBoolean("success"));
        assertTrue(bridgeAwait("clearRichPresence", "{\"richPresenceKeys\":[\"map\"]}").getBoolean("success"));
        assertTrue(bridgeAwait("addFriendByObjectId", "{\"objectId\":\"" + other.getObjectId() + "\"}").getBoolean("success"));
        JSONObject follow = bridgeAwait("followByObjectId", "{\"objectId\":\"" + other.getObjectId() + "\"}");
        assertEquals(0, new JSONObject(follow.getString("wrapper")).getInt("code"));
        JSONObject followees = new JSONObject(bridgeAwait("followQueryFolloweeList",
                "{\"limit\":10,\"conditions\":\"online\"}").getString("wrapper"));
        assertEquals(other.getObjectId(), followees.getJSONArray("friendsInfo").getJSONObject(0)
                .getJSONObject("user").getString("objectId"));
        // This player follows nobody on the third-party platform, so the list is empty.
        JSONObject third = new JSONObject(bridgeAwait("queryThirdFolloweeList",
                "{\"thirdPartyPlatform\":\"taptap\",\"limit\":10,\"conditions\":\"\",\"cacheStrategy\":1}").getString("wrapper"));
        assertEquals(0, third.getJSONArray("thirdFriendsInfo").length());

        // role_name comes back as roleName, and the remaining parameter x is kept in the queries
        // JSON string.
        JSONObject parsed = bridgeAwait("parseFriendInvitationLink", "{\"link\":\"https://g.example/i?identity=u1&role_name=Ann&x=1\"}");
        JSONObject link = new JSONObject(parsed.getString("wrapper"));
        assertEquals("Ann", link.getString("roleName"));
        assertEquals("1", new JSONObject(link.getString("queries")).getString("x"));
        // A link without query parameters answers success false with code -1.
        JSONObject unparsable = bridgeAwait("parseFriendInvitationLink", "{\"link\":\"plain\"}");
        assertFalse(unparsable.getBoolean("success"));
        assertEquals(-1, unparsable.getInt("code"));

        // No reply is expected, so the consumer is null; the shown text is read back through
        // ShadowToast.
        bridge("friendsToast", "{\"text\":\"Hello\"}", null);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    private static String shortId(TDSUser user) {
        // The short code lives in the user's server data and feeds the ByShortCode calls.
        return (String) user.getServerData().get("shortId");
    }

    private static LCFriendshipRequest request(String objectId) {
        LCFriendshipRequest request = new LCFriendshipRequest();
        request.setObjectId(objectId);
        return request;
    }

    /** The player answers the one request it got, then the test player is back. */
    private static void answerAs(String player, Consumer<LCFriendshipRequest> answer) {
        login(player);
        // Takes the first pending request, page 0 with size 1, and answers it as the given player.
        List<LCFriendshipRequest> requests = await(r -> TDSFriends.queryFriendRequestList(LCFriendshipRequest.STATUS_PENDING, 0, 1, r)).list();
        answer.accept(requests.get(0));
    }

    /**
     * Same shape as the TDSFollows list methods, so they can be passed as method references.
     */
    private interface ListQuery {
        void query(FriendRequestConfig config, String cursor, Callback<FriendResult> callback);
    }

    /**
     * Uses the default config and a null cursor, so only the first page is collected.
     */
    private static List<String> ids(ListQuery query) {
        List<String> ids = new ArrayList<>();
        FriendRequestConfig config = new FriendRequestConfig.Builder().build();
        for (TDSFriendInfo info : await(r -> query.query(config, null, r)).<FriendResult>get().getFriendList()) {
            ids.add(info.getUser().getObjectId());
        }
        return ids;
    }

    private interface ThirdPartyQuery {
        void query(ThirdPartyFriendRequestConfig config, String cursor, Callback<ThirdPartyFriendResult> callback);
    }

    private static List<ThirdPartyFriend> thirdParty(ThirdPartyQuery query, ThirdPartyFriendRequestConfig config) {
        return await(r -> query.query(config, null, r)).<ThirdPartyFriendResult>get().getFriendList();
    }

    /**
     * Each poll rescans every event and keeps the last with the code; optInt gives 0 when code is
     * missing, so asking for 0 also matches events without one.
     */
    private static JSONObject awaitEvent(List<JSONObject> events, int code) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject event : events) {
                if (event.optInt("code") == code) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void bridge(String method, String args, Consumer<JSONObject> replies) {
        // new JSONObject throws the checked JSONException, which the callback cannot declare, so
        // it is rethrown unchecked.
        BridgeDispatcher.getInstance().call(activity, "TDSFriendsService", method, args, result -> {
            try {
                replies.accept(new JSONObject(result));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private JSONObject bridgeAwait(String method, String args) {
        List<JSONObject> replies = new CopyOnWriteArrayList<>();
        bridge(method, args, replies::add);
        // Waits only for the first reply and returns it; later replies to the same call are
        // ignored.
        waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }
}
