package com.tapsdk.friends.dao;

import android.text.TextUtils;
import android.util.LruCache;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.utils.LogUtil;

/**
 * Like FriendResultCache, with the platform added to the key. Entries are tied to the session
 * token of the user who stored them.
 */
public class ThirdPartyFriendCache {

    private final LruCache<String, ThirdPartyFriendResult> friendListCache;
    /**
     * Static and set only by putData. While it is null or empty, every lookup misses.
     */
    private static volatile String currentSession;

    enum Single {
        // 枚举类，做单例模式
        instance;
        ThirdPartyFriendCache cache;

        Single() {
            cache = new ThirdPartyFriendCache();
        }
    }

    public static ThirdPartyFriendCache getInstance() {
        return Single.instance.cache;
    }


    private ThirdPartyFriendCache() {
        friendListCache = new LruCache<>(20);//最多存储 20 个缓存
    }

    /**
     * 生成缓存的标识
     *
     * @param config 请求设置 可以查看 ThirdPartyFriendRequestConfig
     * @param pageKey 分页页标识
     * @param type   好友关系类型
     * @return 返回标识，包含相关请求的信息。
     */
    private String getCacheKey(ThirdPartyFriendRequestConfig config, String pageKey, Constants.FriendType type) {
        // Example: platform "p", page key "k1", page size 20, type FOLLOW gives
        // "p_k1_20_<sort>_follow".
        return config.getPlatform() + "_" + pageKey + "_" + config.getPageSize() + "_" + config.getSortCondition().getValue() + "_" + type.value;
    }

    /**
     * 清除所有缓存
     */
    public void clearCache() {
        friendListCache.evictAll();
    }

    /**
     * 判断是否有缓存，有缓存将其返回。
     *
     * @param config 请求设置 可以查看 ThirdPartyFriendRequestConfig
     * @param pageKey 分页页标识
     * @param type   好友关系类型
     * @return 返回缓存数据
     */
    public ThirdPartyFriendResult getFriendList(ThirdPartyFriendRequestConfig config, String pageKey, Constants.FriendType type) {
        // A null config or empty page key is a plain miss, not an error.
        if (config == null || TextUtils.isEmpty(pageKey)) {
            return null;
        }
        // Nothing is returned until putData has recorded a session.
        if (currentSession != null && currentSession.length() > 0) {
            TDSUser currentUser = TDSUser.getCurrentUser();
            String session = currentUser != null ? currentUser.getSessionToken() : null;
            // A logged-out user or a different token empties the whole cache. This keeps one
            // account's lists from being served to another.
            if (!currentSession.equals(session)) {
                LogUtil.logd(" thirdPartyFriend cache session change so clear");
                friendListCache.evictAll();
                return null;
            }
        } else {
            return null;
        }
        String key = getCacheKey(config, pageKey, type);
        if (friendListCache.get(key) != null) {
            ThirdPartyFriendResult cached = friendListCache.get(key);
            LogUtil.logd("get cache platform = " + config.getPlatform() + " cacheKey = " + key + " dataSize = " + cached.getFriendList().size() + " nextCursor = " + cached.getCursor());
        }
        return friendListCache.get(key);
    }

    /**
     * 添加缓存数据。
     *
     * @param config        请求设置 可以查看 ThirdPartyFriendRequestConfig
     * @param pageKey       分页页标识
     * @param type          好友关系类型
     * @param requestResult 要缓存的数据
     */
    public void putData(ThirdPartyFriendRequestConfig config, String pageKey, Constants.FriendType type, ThirdPartyFriendResult requestResult) {
        // Nothing is stored without a config, platform, page key, logged-in user and result.
        if (config == null || TDSUser.getCurrentUser()==null || TextUtils.isEmpty(config.getPlatform())|| TextUtils.isEmpty(pageKey) || requestResult == null) {
            return;
        }
        //检查账户是否相同，不同情况清空
        String session = TDSUser.getCurrentUser().getSessionToken();
        // An empty token is not stored, because lookups only match a non-empty session.
        if (TextUtils.isEmpty(session)) {
            return;
        }
        // The first put records the session. A put under a new session clears old entries before
        // storing, so the cache holds only one account's data.
        if (currentSession != null && currentSession.length() > 0) {
            if (!currentSession.equals(session)) {
                friendListCache.evictAll();
                currentSession = session;
                LogUtil.logd(" thirdPartyFriend cache session change so clear");
            }
        } else {
            currentSession = session;
        }


        String key = getCacheKey(config, pageKey, type);
        // Replaces any earlier result under the same key.
        friendListCache.put(key, requestResult);
        // requestResult.getFriendList() must be non-null, since the log line dereferences it.
        LogUtil.logd("put cache platform = " + config.getPlatform() + " cacheKey = " + key + " dataSize = " + requestResult.getFriendList().size() + " nextCursor = " + requestResult.getCursor());
    }
}
