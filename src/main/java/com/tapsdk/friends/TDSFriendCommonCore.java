/*
 * Holds the friends module state in one lazily built singleton: the config from init, the share
 * link, the status listener and a map of shared users. Most operations first check that init has
 * run and that TDSFriendsPlatform reports a login. They then hand the work to RichStateService,
 * SearchFriendService or TDSFriendWSService. A failed check reports initOrLoginError or
 * invalidParam to the callback and sends nothing, so init must come before any request.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.entities.GameRichPresenceConfig;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;
import com.tapsdk.friends.net.NetUtil;
import com.tapsdk.friends.service.RichStateService;
import com.tapsdk.friends.service.SearchFriendService;
import com.tapsdk.friends.service.TDSFriendWSService;
import com.tapsdk.friends.utils.LogUtil;
import com.tapsdk.friends.utils.ShareUtil;
import com.tds.common.entities.TapConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * State and operations shared by friends and follows: the config, the login checks, user search,
 * rich presence, going online, the status listener, share links and tracking. Results and errors go
 * only to a non-null callback.
 */
public class TDSFriendCommonCore {

    /**
     * Set only by init. While it is null, the module counts as not initialised.
     */
    private TapConfig tapConfig;
    /**
     * The base of invitation links. It must be set through setShareLink before a link can be
     * generated.
     */
    private String shareLink;
    private FriendStatusChangedListener friendStatusChangedListener;
    /**
     * Shared user id -> the link it was shared through.
     */
    private final Map<String, String> trackShareUris = new HashMap<>();

    /**
     * This enum holder builds the instance on the first getInstance call, and JVM class
     * initialisation makes that happen only once, even across threads.
     */
    private enum Singleton {
        INSTANCE;

        private final TDSFriendCommonCore instance;

        Singleton() {
            instance = new TDSFriendCommonCore();
        }
    }

    public static TDSFriendCommonCore getInstance() {
        return Singleton.INSTANCE.instance;
    }

    /**
     * Null before init.
     */
    public TapConfig getTapConfig() {
        return tapConfig;
    }

    /**
     * Keeps the config, binds the activity and registers the HTTP client; runs before any request.
     */
    void init(Activity activity, TapConfig config) {
        tapConfig = config;
        TDSFriendsPlatform.getInstance().setActivity(activity);
        // The HTTP client is set up here, so network requests depend on init having run.
        NetUtil.initSkyNet(activity.getApplication(), config);
    }

    boolean checkInitAndLoginState() {
        // Both conditions are required, so a logged-in user with no config still fails.
        return tapConfig != null && TDSFriendsPlatform.getInstance().hasLogin();
    }

    /**
     * False after telling the callback, when not inited or logged in or when param is null or an
     * empty String.
     */
    boolean checkLoginStateAndParam(Object param, Callback<?> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return false;
        }
        // Only null and empty Strings fail. An empty Map or List passes, so clearRichPresences
        // with no keys still sends an empty update. For example, key "" gives invalidParam("").
        if (param == null || (param instanceof String && TextUtils.isEmpty((String) param))) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(param));
            }
            return false;
        }
        return true;
    }

    /**
     * Same as checkLoginStateAndParam, so a null or empty user id fails with invalidParam.
     */
    boolean checkLoginStateAndUser(String userId, Callback<?> callback) {
        return checkLoginStateAndParam(userId, callback);
    }

    void addTrackShareUri(String uri, String userId, Constants.TrackEvent type) {
        // The map is keyed by user id, so sharing the same user again replaces the earlier link.
        trackShareUris.put(userId, uri);
    }

    String getTrackShareUri(String userId) {
        return trackShareUris.get(userId);
    }

    /**
     * Forgets every user shared through this link.
     */
    void removeTrackShareUri(String uri) {
        // Removing through the iterator avoids a ConcurrentModificationException while the map is
        // being walked.
        Iterator<Map.Entry<String, String>> iterator = trackShareUris.entrySet().iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getValue(), uri)) {
                iterator.remove();
            }
        }
    }

    /**
     * Reports a tracking event; its result is not waited for.
     */
    void sendTrackEvent(String name, Map<String, String> values) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("values", new JSONObject(values));
        } catch (Exception e) {
            // A body that cannot be built is only logged, and no request is sent.
            LogUtil.loge("build track event fail " + e.getMessage());
            return;
        }
        // The success listener is null, so only failures are seen, as a log line.
        new JsonWithHeadRequest(ServerApi.TRACK_EVENT.url, body, null, new JsonWithHeadRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String error) {
                LogUtil.loge("send track event " + name + " fail " + errorCode + " " + error);
            }
        }).execute();
    }

    void registerFriendStatusChangedListener(FriendStatusChangedListener listener) {
        // Only one listener is kept; registering a new one replaces the previous one.
        friendStatusChangedListener = listener;
    }

    void removeFriendStatusChangedListener() {
        friendStatusChangedListener = null;
    }

    public FriendStatusChangedListener getFriendStatusChangedListener() {
        return friendStatusChangedListener;
    }

    /**
     * Fetches the rich presence config and connects to its WebSocket address.
     */
    void online(Callback<Void> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        RichStateService.getInstance().getRichPresenceConfig(new Callback<GameRichPresenceConfig>() {
            @Override
            public void onSuccess(GameRichPresenceConfig config) {
                // The socket is opened only when the config is valid and enables WebSocket.
                // Otherwise the caller gets "online is not enabled".
                if (config.isValid() && config.enableWS()) {
                    TDSFriendWSService.getInstance().connect(config.getWsUrl());
                    // Success is reported right after connect returns, without waiting for a
                    // CONNECTED message.
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else if (callback != null) {
                    callback.onFail(TDSFriendError.createError("online is not enabled"));
                }
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    void offline() {
        TDSFriendWSService.getInstance().disconnect();
    }

    void searchUserById(String userId, Callback<TDSFriendInfo> callback) {
        // Unlike setRichPresence, this method does not check the id itself.
        if (checkInitAndLoginState(callback)) {
            SearchFriendService.getInstance().searchById(userId, callback);
        }
    }

    void searchUserByShortCode(String shortCode, Callback<TDSFriendInfo> callback) {
        if (checkInitAndLoginState(callback)) {
            SearchFriendService.getInstance().searchByShortCode(shortCode, callback);
        }
    }

    void searchUserByNickname(String nickname, ListCallback<TDSFriendInfo> callback) {
        // The same check as the private overload, written inline because the callback here is a
        // ListCallback.
        if (checkInitAndLoginState()) {
            SearchFriendService.getInstance().searchByNickName(nickname, callback);
        } else if (callback != null) {
            callback.onFail(TDSFriendError.initOrLoginError());
        }
    }

    void setRichPresence(String key, String value, Callback<Void> callback) {
        if (checkLoginStateAndParam(key, callback)) {
            Map<String, String> presence = new HashMap<>();
            presence.put(key, value);
            RichStateService.getInstance().updateRichPresence(presence, callback);
        }
    }

    void setRichPresences(Map<String, String> presence, Callback<Void> callback) {
        if (checkLoginStateAndParam(presence, callback)) {
            // The whole map is sent as a single update; its keys and values are not checked one by
            // one.
            RichStateService.getInstance().updateRichPresence(presence, callback);
        }
    }

    /**
     * Clearing sends the key with the value "".
     */
    void clearRichPresence(String key, Callback<Void> callback) {
        // Goes through setRichPresence, so an empty key is rejected in the same way.
        setRichPresence(key, "", callback);
    }

    void clearRichPresences(List<String> keys, Callback<Void> callback) {
        if (checkLoginStateAndParam(keys, callback)) {
            Map<String, String> presence = new HashMap<>();
            for (String key : keys) {
                // Each key is sent with the value "", the same as clearRichPresence does for one
                // key.
                presence.put(key, "");
            }
            RichStateService.getInstance().updateRichPresence(presence, callback);
        }
    }

    void setShareLink(String link) {
        shareLink = link;
    }

    void generateFriendInvitationLink(Callback<String> callback) {
        // Builds the link with no title and no params.
        generateFriendInvitationLink(null, null, callback);
    }

    /**
     * The share link with the current user as identity; the title becomes the role name.
     */
    void generateFriendInvitationLink(String title, Map<String, Object> params, Callback<String> callback) {
        if (!checkInitAndLoginState(callback)) {
            return;
        }
        // The base link comes only from setShareLink. Until it is set, the callback gets
        // invalidParam.
        if (TextUtils.isEmpty(shareLink)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(shareLink));
            }
            return;
        }
        if (callback != null) {
            // The current user's object id identifies who shared. The title and params go to
            // ShareUtil.buildShareLink.
            callback.onSuccess(ShareUtil.buildShareLink(shareLink, TDSUser.currentUser().getObjectId(), title, params));
        }
    }

    /**
     * The form of the check that reports to the callback, used by the search and link methods.
     */
    private boolean checkInitAndLoginState(Callback<?> callback) {
        if (checkInitAndLoginState()) {
            return true;
        }
        if (callback != null) {
            callback.onFail(TDSFriendError.initOrLoginError());
        }
        return false;
    }
}
