/*
 * Declares the calls the engine can make into the friends module, each found by its BridgeMethod
 * string and fed arguments by their BridgeParam names. The annotation strings are the contract: a
 * Java method can be renamed freely, but changing an annotation value breaks every engine caller.
 * Most methods answer asynchronously through a BridgeCallback. A few take none and send no reply.
 * The lists come in two paging styles: offset pages (from, limit) and cursor pages (limit, cursor,
 * conditions).
 */
package com.tapsdk.friends.wrapper;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * The friends bridge service: the engine calls each method by its {@link BridgeMethod} name with
 * the arguments named by {@link BridgeParam}; every asynchronous reply is a TDSFriendResponse JSON.
 */
@BridgeService("TDSFriendsService")
@Keep
public interface TDSFriendsService extends IBridgeService {

    /**
     * Requests are handled by requestId; the extra data for an accepted request arrives as a
     * single string under the name "dictionary".
     */
    @BridgeMethod("acceptFriendRequest")
    void acceptFriendRequest(@BridgeParam("requestId") String requestId,
              @BridgeParam("dictionary") String dictionary,
              BridgeCallback resultCallback);

    /**
     * Each action comes in two forms, keyed by objectId or by shortCode. Only the add and follow
     * forms take an attributes string.
     */
    @BridgeMethod("addFriendByObjectId")
    void addFriendByObjectId(@BridgeParam("objectId") String objectId,
              @BridgeParam("attributes") String attributes,
              BridgeCallback resultCallback);

    @BridgeMethod("addFriendByShortCode")
    void addFriendByShortCode(@BridgeParam("shortCode") String shortCode,
              @BridgeParam("attributes") String attributes,
              BridgeCallback resultCallback);

    @BridgeMethod("blockFriendByObjectId")
    void blockFriendByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("blockTapUserByObjectId")
    void blockTapUserByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("blockTapUserByShortCode")
    void blockTapUserByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);

    /**
     * The only call keyed by "tapId" rather than by objectId or shortCode.
     */
    @BridgeMethod("checkFriendShip")
    void checkFriendShip(@BridgeParam("tapId") String tapId, BridgeCallback resultCallback);

    /**
     * arrayClz gives the element type of the array argument, so the keys arrive as a String[];
     * this is the only array parameter in the service.
     */
    @BridgeMethod("clearRichPresence")
    void clearRichPresence(@BridgeParam(arrayClz = String.class, value = "richPresenceKeys") String[] richPresenceKeys,
              BridgeCallback callback);

    @BridgeMethod("declineFriendRequest")
    void declineFriendRequest(@BridgeParam("requestId") String requestId, BridgeCallback resultCallback);

    @BridgeMethod("deleteFriendByObjectId")
    void deleteFriendByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("deleteFriendRequest")
    void deleteFriendRequest(@BridgeParam("requestId") String requestId, BridgeCallback resultCallback);

    @BridgeMethod("followBlockByObjectId")
    void followBlockByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("followBlockByShortCode")
    void followBlockByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);

    @BridgeMethod("followByObjectId")
    void followByObjectId(@BridgeParam("objectId") String objectId,
              @BridgeParam("attributes") String attributes,
              BridgeCallback resultCallback);

    @BridgeMethod("followByShortCode")
    void followByShortCode(@BridgeParam("shortCode") String shortCode,
              @BridgeParam("attributes") String attributes,
              BridgeCallback resultCallback);

    /**
     * Cursor-paged follow lists: the limit sets the page size, the cursor continues from an
     * earlier page, and conditions are passed as one string.
     */
    @BridgeMethod("followQueryBlockList")
    void followQueryBlockList(@BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              BridgeCallback resultCallback);

    @BridgeMethod("followQueryFolloweeList")
    void followQueryFolloweeList(@BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              BridgeCallback resultCallback);

    @BridgeMethod("followQueryFollowerList")
    void followQueryFollowerList(@BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              BridgeCallback resultCallback);

    @BridgeMethod("followQueryMutualList")
    void followQueryMutualList(@BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              BridgeCallback resultCallback);

    @BridgeMethod("followTapUserByObjectId")
    void followTapUserByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("followTapUserByShortCode")
    void followTapUserByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);

    @BridgeMethod("followUnBlockByObjectId")
    void followUnBlockByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("followUnBlockByShortCode")
    void followUnBlockByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);

    /**
     * Offset-paged like queryFriendsList: from is the starting position and limit the page size.
     */
    @BridgeMethod("friendQueryBlockList")
    void friendQueryBlockList(@BridgeParam("from") int from,
              @BridgeParam("limit") int limit,
              BridgeCallback resultCallback);

    /**
     * Takes no callback, so it sends no reply; its Activity argument carries no BridgeParam name.
     */
    @BridgeMethod("friendsToast")
    void friendsToast(@BridgeParam("text") String text, Activity activity);

    /**
     * The custom queries arrive as one string under "queries".
     */
    @BridgeMethod("generateFriendInvitationLink")
    void generateFriendInvitationLink(@BridgeParam("invitationId") String invitationId,
              @BridgeParam("queries") String queries,
              BridgeCallback resultCallback);

    /**
     * The follow and friend link handlers differ only in the method they bind; both take the link
     * under "url".
     */
    @BridgeMethod("handFollowInvitationLink")
    void handFollowInvitationLink(@BridgeParam("url") String url, BridgeCallback resultCallback);

    @BridgeMethod("handFriendInvitationLink")
    void handFriendInvitationLink(@BridgeParam("url") String url, BridgeCallback resultCallback);

    /**
     * offline takes no callback, while online reports through the callback it receives.
     */
    @BridgeMethod("offline")
    void offline();

    @BridgeMethod("online")
    void online(BridgeCallback callback);

    /**
     * Reads a link without acting on it; the handler methods above are the ones that act.
     */
    @BridgeMethod("parseFriendInvitationLink")
    void parseFriendInvitationLink(@BridgeParam("link") String link, BridgeCallback resultCallback);

    @BridgeMethod("queryFriendByObjectId")
    void queryFriendByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("queryFriendByShortCode")
    void queryFriendByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);

    /**
     * queryFriendRequest and its FriendStateList variant take the same status, from and limit
     * arguments; the variant differs only by its bridge name.
     */
    @BridgeMethod("queryFriendRequest")
    void queryFriendRequest(@BridgeParam("status") int status,
              @BridgeParam("from") int from,
              @BridgeParam("limit") int limit,
              BridgeCallback resultCallback);

    @BridgeMethod("queryFriendRequestWithFriendStateList")
    void queryFriendRequestWithFriendStateList(@BridgeParam("status") int status,
              @BridgeParam("from") int from,
              @BridgeParam("limit") int limit,
              BridgeCallback resultCallback);

    @BridgeMethod("queryFriendsByNickName")
    void queryFriendsByNickName(@BridgeParam("nickname") String nickname, BridgeCallback resultCallback);

    @BridgeMethod("queryFriendsList")
    void queryFriendsList(@BridgeParam("from") int from,
              @BridgeParam("limit") int limit,
              BridgeCallback resultCallback);

    /**
     * The four third-party lists add a platform name and an integer cacheStrategy to the cursor
     * paging arguments.
     */
    @BridgeMethod("queryThirdFolloweeList")
    void queryThirdFolloweeList(@BridgeParam("thirdPartyPlatform") String thirdPartyPlatform,
              @BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              @BridgeParam("cacheStrategy") int cacheStrategy,
              BridgeCallback resultCallback);

    @BridgeMethod("queryThirdFollowerList")
    void queryThirdFollowerList(@BridgeParam("thirdPartyPlatform") String thirdPartyPlatform,
              @BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              @BridgeParam("cacheStrategy") int cacheStrategy,
              BridgeCallback resultCallback);

    @BridgeMethod("queryThirdPartyBlockList")
    void queryThirdPartyBlockList(@BridgeParam("thirdPartyPlatform") String thirdPartyPlatform,
              @BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              @BridgeParam("cacheStrategy") int cacheStrategy,
              BridgeCallback resultCallback);

    @BridgeMethod("queryThirdPartyMutualList")
    void queryThirdPartyMutualList(@BridgeParam("thirdPartyPlatform") String thirdPartyPlatform,
              @BridgeParam("limit") int limit,
              @BridgeParam("cursor") String cursor,
              @BridgeParam("conditions") String conditions,
              @BridgeParam("cacheStrategy") int cacheStrategy,
              BridgeCallback resultCallback);

    /**
     * The callback given here is the channel for status events, whose replies carry
     * FriendsStatusChangedCode codes; removeFriendsStatusListener takes no arguments and returns
     * nothing.
     */
    @BridgeMethod("registerFriendsStatusListener")
    void registerFriendsStatusListener(BridgeCallback callback);

    @BridgeMethod("removeFriendsStatusListener")
    void removeFriendsStatusListener();

    /**
     * The rich presence map arrives as one string under "richPresence".
     */
    @BridgeMethod("saveRichPresence")
    void saveRichPresence(@BridgeParam("richPresence") String richPresence, BridgeCallback resultCallback);

    /**
     * Takes no callback, so a bad link gets no reply.
     */
    @BridgeMethod("setShareLink")
    void setShareLink(@BridgeParam("url") String url);

    /**
     * The unblock and unfollow calls mirror the block and follow calls above, in both objectId and
     * shortCode forms.
     */
    @BridgeMethod("unBlockTapUserByObjectId")
    void unBlockTapUserByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("unBlockTapUserByShortCode")
    void unBlockTapUserByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);

    @BridgeMethod("unFollowByObjectId")
    void unFollowByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("unFollowByShortCode")
    void unFollowByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);

    @BridgeMethod("unblockFriendByObjectId")
    void unblockFriendByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("unfollowTapUserByObjectId")
    void unfollowTapUserByObjectId(@BridgeParam("objectId") String objectId, BridgeCallback resultCallback);

    @BridgeMethod("unfollowTapUserByShortCode")
    void unfollowTapUserByShortCode(@BridgeParam("shortCode") String shortCode, BridgeCallback resultCallback);
}
