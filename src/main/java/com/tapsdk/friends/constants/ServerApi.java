/*
 * Lists the friends service endpoints: one domain suffix and the relative paths under it, each
 * held in the url field. Paths ending in "?" or "ids=" expect query text to be appended directly.
 * The v1 thirdparty paths and the v2 paths cover parallel follow, block and list operations.
 */
package com.tapsdk.friends.constants;

public enum ServerApi {

    /**
     * cloud服务域名
     */
    BASE_URL(".cloud.tds1.tapapis.cn"),


    /**
     * 丰富状态接口
     */
    RICH_CONFIG("/friend/v1/rich-presence/config"),  //获取富状态配置
    SET_RICH("/friend/v1/rich-presence/users/me"),//设置用户富状态
    QUERY_RICH("/friend/v1/rich-presence/users?ids="), // 获取用户富状态


    /**
     * 好友关系接口
     */

    FOLLOW_TAP("/friend/v1/thirdparty/follow"), //关注
    UNFOLLOW_TAP("/friend/v1/thirdparty/unfollow"), //取消关注
    BLOCK_TAP("/friend/v1/thirdparty/block"), //拉黑
    UNBLOCK_TAP("/friend/v1/thirdparty/unblock"), //解除黑名单

    QUERY_THIRD_PARTY_FRIEND("/friend/v1/thirdparty/mutual-list?"),//查询好友列表
    QUERY_THIRD_PARTY_FOLLOW("/friend/v1/thirdparty/follow-list?"),//查询关注列表
    QUERY_THIRD_PARTY_FANS("/friend/v1/thirdparty/fans-list?"),//查询粉丝列表
    QUERY_THIRD_PARTY_BLOCK("/friend/v1/thirdparty/block-list?"),//查询黑名单

    //好友关系列表

    QUERY_FOLLOW("/friend/v2/follow-list?"), //查询关注列表
    QUERY_FANS("/friend/v2/fans-list?"),//查询粉丝列表
    QUERY_BLOCK("/friend/v2/block-list?"),//查询黑名单
    QUERY_FRIEND("/friend/v2/mutual-list?"),//查询好友列表

    BLOCK("/friend/v2/block"),//拉黑
    UNBLOCK("/friend/v2/unblock"),//移除黑名单
    FOLLOW("/friend/v2/follow"),//关注
    UNFOLLOW("/friend/v2/unfollow"),//取消关注


    //上报事件

    TRACK_EVENT("/friend/v1/monitor/logging"),
  /**
   * The lone semicolon ends the constant list before the field, so new endpoints belong above it.
   */
  ;

    public String url;

    ServerApi(String url) {
        this.url = url;
    }
}
