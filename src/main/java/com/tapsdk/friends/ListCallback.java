package com.tapsdk.friends;

import com.tapsdk.friends.exceptions.TDSFriendError;

import java.util.List;

/**
 * 回调函数，返回获取列表
 */
public interface ListCallback<T> {
    /**
     * 成功回调，返回数据列表
     */
    void onSuccess(List<T> objectList);

    /**
     * 失败回调
     */
    void onFail(TDSFriendError error);
}
