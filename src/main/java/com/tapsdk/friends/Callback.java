package com.tapsdk.friends;

import com.tapsdk.friends.exceptions.TDSFriendError;

/**
 * 回调函数
 */
public interface Callback<T> {
    /**
     * 成功回调
     */
    void onSuccess(T object);

    /**
     * 失败回调
     */
    void onFail(TDSFriendError error);
}
