/*
 * Extends the friend query config with a platform string and a cache policy, made through its own
 * Builder that defaults to taptap, 50 per page, CACHE_ELSE_NETWORK and the none sort. The page
 * size still passes through the parent constructor, so it is capped at 500 and non-positive values
 * become 0.
 */
package com.tapsdk.friends.entities;

public class ThirdPartyFriendRequestConfig extends FriendRequestConfig {
    public static final String PLATFORM_TAPTAP = "taptap";
    public static final String PLATFORM_LINE = "line";
    public static final String PLATFORM_TWITTER = "twitter";
    public static final String PLATFORM_FACEBOOK = "facebook";

    private final CachePolicy cachePolicy;
    // 第三方平台
    private final String platform;

    private ThirdPartyFriendRequestConfig(String platform, int pageSize, CachePolicy cachePolicy, SortCondition condition) {
        super(pageSize, condition);
        this.cachePolicy = cachePolicy;
        this.platform = platform;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * This Builder does not extend FriendRequestConfig.Builder; it repeats pageSize and
     * sortCondition and is what calls the private constructor.
     */
    public static class Builder {
        // 默认TapTap平台
        private String platform = PLATFORM_TAPTAP;
        protected int pageSize = 50;
        //默认先缓存后网络
        protected CachePolicy cachePolicy = CachePolicy.CACHE_ELSE_NETWORK;
        protected SortCondition sortCondition = SortCondition.getEmptyCondition();

        public ThirdPartyFriendRequestConfig build() {
            return new ThirdPartyFriendRequestConfig(platform, pageSize, cachePolicy, sortCondition);
        }

        /**
         * Unlike sortCondition, a null policy or platform is stored as is.
         */
        public Builder cachePolicy(CachePolicy policy) {
            this.cachePolicy = policy;
            return this;
        }

        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder sortCondition(SortCondition condition) {
            if (condition != null)
                this.sortCondition = condition;
            return this;
        }
    }
}
