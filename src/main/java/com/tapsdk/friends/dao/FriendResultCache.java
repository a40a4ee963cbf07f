/*
 * Keeps up to 20 friend-list results in memory, shared process-wide through an enum singleton and
 * keyed by user, page size, sort and relationship type.
 */
package com.tapsdk.friends.dao;

import android.util.LruCache;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.FriendRequestConfig;
import com.tapsdk.friends.entities.FriendResult;

public class FriendResultCache {

    private final LruCache<String, FriendResult> friendListCache;
    private static volatile String currentSession;

    enum Single {
        // 枚举类，做单例模式
        instance;
        FriendResultCache cache;

        Single() {
            cache = new FriendResultCache();
        }
    }

    public static FriendResultCache getInstance() {
        return Single.instance.cache;
    }

    private FriendResultCache() {
        // With the default entry size of one, 20 means twenty results; adding a 21st evicts the
        // least recently used.
        friendListCache = new LruCache<>(20);//最多存储 20 个缓存
    }

    /**
     * 生成缓存的标识
     *
     * @param config 请求设置 可以查看 friendRequestConfig
     * @param userId 用户userId
     * @param type   好友关系类型
     * @return 返回标识，包含相关请求的信息。
     */
    private String getCacheKey(FriendRequestConfig config, String userId, Constants.FriendType type) {
        // Example: user "u1", page size 20 and type FRIEND give "u1_20_<sort>_friend". config, its
        // sort condition and type must be non-null.
        return userId + "_" + config.getPageSize() + "_" + config.getSortCondition().getValue() + "_" + type.value;
    }

    /**
     * 清除所有缓存
     */
    public void clearCache() {
        friendListCache.evictAll();
    }


}
