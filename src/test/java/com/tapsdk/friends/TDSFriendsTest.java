/*
 * Exercises the friends API end to end inside Robolectric against a local HTTP server. Every test
 * boots the SDK through TapBootstrap, signs TapTap players in by name, and drives the asynchronous
 * TDSFriends calls through await. await hands a fresh Result in as the callback and pumps the main
 * looper until one of its callbacks fires. All tests share the one static server, so players get
 * UUID-suffixed names and state left by earlier tests can't match. Logging in again with a stored
 * name switches the current user, and tearDown logs out so each test starts with nobody signed in.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.os.SystemClock;

import cn.leancloud.LCFriendshipRequest;

import com.google.gson.JsonObject;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendLinkInfo;
import com.tapsdk.friends.entities.TDSFriendshipRequest;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tds.common.entities.TapConfig;
import com.taptap.signin.TapTapSignIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import localserver.FriendsEndpoints;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The Robolectric runner supplies the Android framework classes and the main looper that waitFor
 * idles to deliver the SDK's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class TDSFriendsTest {
    /** One server for every friends test: the friends HTTP client is made once per process. */
    static final LocalServer SERVER = new LocalServer();

    /**
     * Set fresh by setUp for each test; the connectivity test reaches the ConnectivityManager
     * through its application.
     */
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK is initialised again before every test, each time pointing at the URL that
        // SERVER.start() returns.
        activity = initThroughBootstrap();
    }

    @After
    public void tearDown() {
        // Clears the current user so the next test's first login (or its logged-out checks) starts
        // from a known state.
        TDSUser.logOut();
    }

    /** Starts the SDK the way a game does, with the local server as the friends server. */
    static Activity initThroughBootstrap() throws Exception {
        // setup() drives the activity through its create/start/resume lifecycle so a live activity
        // is handed to init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapBootstrap.init(activity, new TapConfig.Builder().withClientId("friendsClient01")
                .withClientToken("friendsToken").withServerUrl(SERVER.start()).build());
        return activity;
    }

    /** Signs in the TapTap player with this name (created on its first sign-in) as the current user. */
    static TDSUser login(String name) {
        // One-element array because the anonymous callback may only capture effectively final
        // locals; the result is written into the slot.
        TDSUser[] user = new TDSUser[1];
        // The null activity is passed straight through; the sign-in stays pending until
        // acceptPending completes it below.
        TapBootstrap.loginWithTapTap(null, new com.tapsdk.bootstrap.Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser result) {
                user[0] = result;
            }

            @Override
            public void onFail(TapError error) {
                // A failed sign-in becomes an AssertionError thrown from the callback, so the test
                // fails at that point.
                throw new AssertionError(error);
            }
        });
        // The same name is used for both identity arguments, so calling login again with a stored
        // name returns the same player. user[0] is read straight after without waiting, so the
        // code depends on onSuccess having already run when acceptPending returns true.
        assertTrue(TapTapSignIn.acceptPending(name, name, "https://avatar.example/" + name));
        return user[0];
    }

    static String unique(String name) {
        // A random suffix keeps players from different tests apart on the shared server; for
        // example "knight-<uuid>" searched by its tail can only ever match one user.
        return name + "-" + UUID.randomUUID();
    }

    @Test
    public void initThenOnlyALoggedInUserActs() {
        // With no current user both calls fail with 9303 before any request matters; once logged
        // in, the same call succeeds and an empty key is refused with 9304.
        TDSUser.logOut();
        assertEquals(9303, await(r -> TDSFriends.setRichPresence("score", "1", r)).error().code);
        assertEquals(9303, await(r -> TDSFriends.queryFriendList(0, 10, r)).error().code);
        login(unique("player"));
        await(r -> TDSFriends.setRichPresence("score", "1", r)).get();
        assertEquals(9304, await(r -> TDSFriends.setRichPresence("", "1", r)).error().code);
    }

    @Test
    public void searchByIdShortCodeAndNickname() {
        String nickname = unique("knight");
        TDSUser knight = login(nickname);
        // A second player becomes current so the search below looks up someone other than the
        // caller.
        login(unique("searcher"));

        TDSFriendInfo byId = await(r -> TDSFriends.searchUserById(knight.getObjectId(), r)).get();
        assertEquals(nickname, byId.getUser().getServerData().get("nickname"));
        assertFalse(byId.isOnline());
        String shortId = (String) knight.getServerData().get("shortId");
        assertEquals(knight.getObjectId(), await(r -> TDSFriends.searchUserByShortCode(shortId, r))
                .<TDSFriendInfo>get().getUser().getObjectId());
        // substring(3) drops "kni", so the name search matches on a fragment; the UUID part keeps
        // the result to exactly one user.
        List<TDSFriendInfo> byName = await(r ->
                TDSFriends.searchUserByName(nickname.substring(3), r)).list();
        assertEquals(1, byName.size());
        assertEquals(knight.getObjectId(), byName.get(0).getUser().getObjectId());

        // The three lookups fail differently: an unknown short code gives code 999 with a message,
        // an unknown name gives an empty list rather than an error, and an unknown id gives 404.
        TDSFriendError notFound = await(r -> TDSFriends.searchUserByShortCode("nobody", r)).error();
        assertEquals(999, notFound.code);
        assertEquals("not found user", notFound.debugMessage);
        assertTrue(await(r -> TDSFriends.searchUserByName(UUID.randomUUID().toString(), r))
                .list().isEmpty());
        assertEquals(404, await(r -> TDSFriends.searchUserById("nobody", r)).error().code);
    }

    @Test
    public void setAndClearRichPresence() {
        TDSUser player = login(unique("player"));
        // Three keys are set at once, one is cleared singly and two as a list; presenceOf reads
        // the result back from the server through searchUserById each time.
        await(r -> TDSFriends.setRichPresences(map("score", "10", "map", "desert", "mode", "duel"), r)).get();
        await(r -> TDSFriends.clearRichPresence("score", r)).get();
        assertEquals(map("map", "desert", "mode", "duel"), presenceOf(player));
        await(r -> TDSFriends.clearRichPresences(Arrays.asList("map", "mode"), r)).get();
        assertTrue(presenceOf(player).isEmpty());
    }

    @Test
    public void generateParseAndHandleInvitationLink() {
        TDSUser sharer = login(unique("sharer"));
        // With no share link set, generating a link fails with 9304.
        TDSFriends.setShareLink(null);
        assertEquals(9304, await(r -> TDSFriends.generateFriendInvitationLink(r)).error().code);
        TDSFriends.setShareLink("https://game.example/invite?from=app");
        // The base link's own query (from=app) and the extra room=7 both end up in the parsed
        // queries, where the number comes back as the string "7".
        String link = await(r -> TDSFriends.generateFriendInvitationLink("Sir Knight",
                Collections.singletonMap("room", 7), r)).get();

        TDSFriendLinkInfo info = TDSFriends.parseFriendInvitationLink(link);
        assertEquals(sharer.getObjectId(), info.getIdentity());
        assertEquals("Sir Knight", info.getRoleName());
        assertEquals(map("from", "app", "room", "7"), info.getQueries());
        // A string with no query part parses to null rather than throwing.
        assertNull(TDSFriends.parseFriendInvitationLink("no query here"));

        TDSUser guest = login(unique("guest"));
        // A link that carries no sharer identity is refused with 9304.
        assertEquals(9304, await(r -> TDSFriends.handFriendInvitationLink("https://game.example/x?room=1", r)).error().code);
        // The guest reaches the sharer through the link and the other player through addFriend;
        // the server logs the first with source ShareLink and the second with Game, and the sharer
        // then sees both as pending requests.
        await(r -> TDSFriends.handFriendInvitationLink(link, r)).get();
        TDSUser other = login(unique("other"));
        await(r -> TDSFriends.addFriend(sharer.getObjectId(), r)).get();
        assertEquals("ShareLink", trackedSource(guest));
        assertEquals("Game", trackedSource(other));
        // The nickname the server stored equals the name login was given, so this switches back to
        // the sharer.
        login(sharer.getServerData().get("nickname").toString());
        assertEquals(2, requests(LCFriendshipRequest.STATUS_PENDING).size());
    }

    @Test
    public void sendAcceptDeclineDeleteAndQueryFriendRequests() {
        String receiver = unique("receiver");
        String decliner = unique("decliner");
        TDSUser receiverUser = login(receiver);
        String declinerId = login(decliner).getObjectId();
        TDSUser sender = login(unique("sender"));
        // Sender asks receiver (with an extra note) and decliner; sender2 asks receiver by short
        // code. Receiver therefore has two pending requests, and the assertions expect the earlier
        // one from sender first.
        await(r -> TDSFriends.addFriend(receiverUser.getObjectId(), Collections.singletonMap("note", "hi"), r)).get();
        await(r -> TDSFriends.addFriend(declinerId, r)).get();
        login(unique("sender2"));
        await(r -> TDSFriends.addFriendByShortCode((String) receiverUser.getServerData().get("shortId"), null, r)).get();

        login(receiver);
        List<TDSFriendshipRequest> pending = await(r ->
                TDSFriends.queryFriendRequestWithFriendStateList(LCFriendshipRequest.STATUS_PENDING, 0, 10, r)).list();
        assertEquals(2, pending.size());
        assertEquals(sender.getObjectId(), pending.get(0).getFriendInfo().getUser().getObjectId());
        await(r -> TDSFriends.acceptFriendRequest(pending.get(0).getLcFriendshipRequest(), null, r)).get();
        // One is accepted and the other deleted; the deleted one disappears entirely, so ANY and
        // ACCEPTED each count a single request.
        assertTrue(await(r -> TDSFriends.deleteFriendRequest(pending.get(1).getLcFriendshipRequest(), r)).get());
        assertEquals(1, requests(LCFriendshipRequest.STATUS_ANY).size());
        assertEquals(1, requests(LCFriendshipRequest.STATUS_ACCEPTED).size());

        login(decliner);
        // The decliner's only pending request is the one from sender.
        LCFriendshipRequest request = requests(LCFriendshipRequest.STATUS_PENDING).get(0);
        await(r -> TDSFriends.declineFriendRequest(request, r)).get();
        assertEquals(1, requests(LCFriendshipRequest.STATUS_DECLINED).size());
        // A request object with an id the server doesn't know is answered with 404, while a null
        // request fails with 9304.
        LCFriendshipRequest unknown = new LCFriendshipRequest();
        unknown.setObjectId("nothing");
        assertEquals(404, await(r -> TDSFriends.acceptFriendRequest(unknown, null, r)).error().code);
        assertEquals(9304, await(r -> TDSFriends.declineFriendRequest(null, r)).error().code);
    }

    @Test
    public void friendListDeleteCheckAndBlock() {
        String friendName = unique("friend");
        String playerName = unique("player");
        TDSUser friend = login(friendName);
        login(playerName);
        // The player asks, the friend sets a presence and accepts, so the player's list then shows
        // the friend with that presence.
        await(r -> TDSFriends.addFriend(friend.getObjectId(), r)).get();
        login(friendName);
        await(r -> TDSFriends.setRichPresence("map", "forest", r)).get();
        await(r -> TDSFriends.acceptFriendRequest(requests(LCFriendshipRequest.STATUS_PENDING).get(0), null, r)).get();

        login(playerName);
        List<TDSFriendInfo> friends = await(r -> TDSFriends.queryFriendList(0, 10, r)).list();
        assertEquals(1, friends.size());
        assertEquals(friend.getObjectId(), friends.get(0).getUser().getObjectId());
        assertEquals("forest", friends.get(0).getRichPresence().get("map"));
        // The friendship is true by short code; after deleteFriend the id check is false. The
        // block list then holds the friend until unblockFriend empties it again.
        assertTrue(await(r -> TDSFriends.checkFriendshipByShortCode(
                (String) friend.getServerData().get("shortId"), r)).get());
        await(r -> TDSFriends.deleteFriend(friend.getObjectId(), r)).get();
        assertFalse(await(r -> TDSFriends.checkFriendship(friend.getObjectId(), r)).get());

        await(r -> TDSFriends.blockFriend(friend.getObjectId(), r)).get();
        List<TDSFriendInfo> blocked = await(r -> TDSFriends.queryBlockList(0, 10, r)).list();
        assertEquals(friend.getObjectId(), blocked.get(0).getUser().getObjectId());
        await(r -> TDSFriends.unblockFriend(friend.getObjectId(), r)).get();
        assertTrue(await(r -> TDSFriends.queryBlockList(0, 10, r)).list().isEmpty());
    }

    @Test
    public void connectionChecksGoOnWhileAnyNetworkIsUp() {
        login(unique("player"));
        // The shadow ConnectivityManager exposes every registered NetworkCallback; the test fires
        // them directly on the test thread.
        ConnectivityManager manager = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The two ids only need to differ so the callbacks see two separate networks.
        Network wifi = ShadowNetwork.newInstance(1);
        Network mobile = ShadowNetwork.newInstance(2);
        // Wifi and mobile both come up and wifi drops: checkRunState stays true while mobile
        // remains; losing mobile as well makes it false.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
            callback.onAvailable(mobile);
            callback.onLost(wifi);
        }
        assertTrue(TDSFriendsPlatform.getInstance().checkRunState());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(mobile);
        }
        assertFalse(TDSFriendsPlatform.getInstance().checkRunState());
    }

    private static Map<String, String> presenceOf(TDSUser user) {
        // Reads a player's current rich presence back from the server through a search by object
        // id.
        return await(r -> TDSFriends.searchUserById(user.getObjectId(), r)).<TDSFriendInfo>get().getRichPresence();
    }

    private static List<LCFriendshipRequest> requests(int status) {
        // Fetches the current user's first ten requests with the given status.
        return await(r -> TDSFriends.queryFriendRequestList(status, 0, 10, r)).list();
    }

    /** The source of the friend request event the server logged for this sender. */
    private static String trackedSource(TDSUser sender) {
        JsonObject[] found = new JsonObject[1];
        // The server records events out of step with the call, so this polls. Each pass scans all
        // events, checks the matching one's name, and keeps the last one whose sourceUserId is
        // this sender.
        waitFor(() -> {
            for (JsonObject event : FriendsEndpoints.of(SERVER).events()) {
                JsonObject values = event.getAsJsonObject("values");
                if (values.get("sourceUserId").getAsString().equals(sender.getObjectId())) {
                    assertEquals("tds/friendSendFriendRequest", event.get("name").getAsString());
                    found[0] = values;
                }
            }
            return found[0] != null;
        });
        return found[0].get("source").getAsString();
    }

    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Reads arguments as key/value pairs: map("a", "1", "b", "2") gives {a=1, b=2}; an odd
        // count throws ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs main-thread work until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock; the timeout assertion is checked before each round of
        // looper work.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // SDK callbacks are posted to the main looper, so idling it is what lets them run; a
            // short pause between polls lets background work progress.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }

    static Result await(Consumer<Result> call) {
        Result result = new Result();
        // The call gets the Result itself as its callback and may finish at once, in which case
        // waitFor returns on its first check.
        call.accept(result);
        waitFor(() -> result.done);
        return result;
    }

    /** What a Callback or ListCallback received. */
    @SuppressWarnings("rawtypes")
    static class Result implements Callback, ListCallback {
        /**
         * Volatile because callbacks may set it on another thread while waitFor reads it in its
         * loop.
         */
        volatile boolean done;
        Object value;
        List<?> list;
        TDSFriendError error;

        @Override
        public void onSuccess(Object object) {
            value = object;
            done = true;
        }

        @Override
        public void onSuccess(List objectList) {
            list = objectList;
            done = true;
        }

        @Override
        public void onFail(TDSFriendError error) {
            this.error = error;
            done = true;
        }

        <V> V get() {
            // The error's text is the assertion message, so an unexpected failure shows what went
            // wrong.
            assertNull(String.valueOf(error), error);
            return (V) value;
        }

        <V> List<V> list() {
            assertNull(String.valueOf(error), error);
            return (List<V>) list;
        }

        TDSFriendError error() {
            // Asserts the call failed and returns that error, so tests can check its code and
            // message.
            assertNotNull(error);
            return error;
        }
    }
}
