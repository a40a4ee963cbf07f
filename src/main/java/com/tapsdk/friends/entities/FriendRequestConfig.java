/*
 * Immutable page-size and sort settings for a friend query, made through the nested Builder, whose
 * defaults (50 per page, the none sort) still pass through the constructor's clamping.
 */
package com.tapsdk.friends.entities;

public class FriendRequestConfig {
    // 每页条目
    private int pageSize = 0;
    // 排序条件
    private final SortCondition sortCondition;

    /**
     * Page sizes above 500 become 500, and zero or negative sizes leave the field at 0; e.g. 800
     * gives 500 and -3 gives 0.
     */
    protected FriendRequestConfig(int pageSize, SortCondition sortCondition) {
        if (pageSize > 500) pageSize = 500;
        if (pageSize > 0) this.pageSize = pageSize;
        this.sortCondition = sortCondition;
    }

    public int getPageSize() {
        return pageSize;
    }

    public SortCondition getSortCondition() {
        return sortCondition;
    }

    public static class Builder {
        protected int pageSize = 50;
        //默认只传none
        protected SortCondition sortCondition = SortCondition.getEmptyCondition();

        public Builder() {}

        public FriendRequestConfig build() {
            return new FriendRequestConfig(pageSize, sortCondition);
        }

        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * A null condition is ignored, so the built config always gets a non-null sort.
         */
        public Builder sortCondition(SortCondition condition) {
            if (condition != null)
                this.sortCondition = condition;
            return this;
        }
    }

}
