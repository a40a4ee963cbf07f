/*
 * Looks up users three ways: by object id, by a part of the nickname, or by an exact short code.
 * Each hit becomes a TDSFriendInfo that joins the user record with its rich presence. Each search
 * checks its key, runs an asynchronous user query through an RxJava Observer, then asks
 * RichStateService for presence before it invokes the callback. Results and errors reach the
 * caller only through that callback. When the callback is null, the outcome is dropped. The class
 * keeps no state besides its single instance.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import cn.leancloud.LCUser;
import cn.leancloud.query.QueryConditions;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendService {

    /**
     * Enum holder: the JVM creates INSTANCE, and with it the one service, once, on first access to
     * Single, so getInstance needs no locking.
     */
    enum Single {
        INSTANCE;
        SearchFriendService service;

        Single() {
            service = new SearchFriendService();
        }
    }

    public static SearchFriendService getInstance() {
        return Single.INSTANCE.service;
    }

    /**
     * 根据 objectId 查找单个用户
     */
    public void searchById(String objectId, Callback<TDSFriendInfo> callback) {
        // A null or empty id fails at once with invalidParam and no query is sent. With a null
        // callback, even this failure is silent.
        if (TextUtils.isEmpty(objectId)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(objectId));
            }
            return;
        }

        // A found user is delivered to onNext and a failure to onError. onSubscribe and onComplete
        // do nothing, and the Disposable is not kept.
        TDSUser.getQuery().getInBackground(objectId).subscribe(new Observer<LCUser>() {

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull LCUser lcUser) {
                // Presence is fetched for the same objectId, and the info is built only when it
                // arrives, so the callback fires after two asynchronous steps. A presence failure
                // fails the whole search even though the user was found.
                RichStateService.getInstance().getFriendRichPresence(objectId, new Callback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(TDSFriendRichState tdsFriendRichState) {
                        if (callback != null) {
                            // LCUser.cast turns the generic user record into a TDSUser, which is
                            // the user type TDSFriendInfo takes.
                            TDSFriendInfo info = new TDSFriendInfo(LCUser.cast(lcUser, TDSUser.class), tdsFriendRichState);
                            callback.onSuccess(info);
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

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                if (callback != null) {
                    // throwError wraps the Rx Throwable, so callers always receive a
                    // TDSFriendError.
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 根据昵称搜索用户
     */
    public void searchByNickName(String nickName, ListCallback<TDSFriendInfo> callback) {
        // Same guard as searchById: an empty nickname fails with invalidParam before any query.
        if (TextUtils.isEmpty(nickName)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(nickName));
            }
            return;
        }

        QueryConditions condition = new QueryConditions();
        // whereContains matches users whose nickname includes the text, so "li" can match both
        // "Alice" and "Ollie", and one search can return many users.
        condition.whereContains("nickname", nickName);

        // strictlyFind emits the whole match list in a single onNext call.
        LCUser.strictlyFind(condition).subscribe(new Observer<List<LCUser>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull List<LCUser> lcUsers) {

                // No match counts as success with an empty list, and no presence request is made.
                if (lcUsers.size() == 0) {
                    if (callback != null) {
                        callback.onSuccess(new ArrayList<TDSFriendInfo>());
                    }

                    return;
                }

                // Ids are collected in the order the query returned the users, because the
                // presence list is matched back to the users by position.
                List<String> friendList = new ArrayList<>();
                for (LCUser user : lcUsers) {
                    friendList.add(user.getObjectId());
                }

                RichStateService.getInstance().queryFriendsRichPresence(friendList, new ListCallback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(List<TDSFriendRichState> list) {
                        List<TDSFriendInfo> friendInfos = new ArrayList<>();
                        int friendCount = lcUsers.size();
                        // User i is paired with presence entry i. If the presence list is shorter,
                        // the users past its end are dropped: 3 users with 2 presence entries give
                        // 2 infos.
                        for (int i = 0; i < friendCount; i++) {

                            if (list.size() > i) {
                                TDSFriendInfo info = new TDSFriendInfo(LCUser.cast(lcUsers.get(i), TDSUser.class), list.get(i));
                                friendInfos.add(info);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(friendInfos);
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
        });
    }

    /**
     * 根据短码查找用户
     */
    public void searchByShortCode(String shortCode, Callback<TDSFriendInfo> callback) {
        if (TextUtils.isEmpty(shortCode)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(shortCode));
            }
            return;
        }

        QueryConditions condition = new QueryConditions();
        // whereEqualTo needs an exact shortId match, unlike the substring match of the nickname
        // search.
        condition.whereEqualTo("shortId", shortCode);

        LCUser.strictlyFind(condition).subscribe(new Observer<List<LCUser>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull List<LCUser> lcUsers) {
                // Unlike the nickname search, an empty result here is a failure, reported as "not
                // found user".
                if (lcUsers.size() == 0) {
                    if (callback != null) {
                        callback.onFail(TDSFriendError.createError("not found user"));
                    }
                    return;
                }

                // Only the first match is used. Any other users with the same shortId are ignored.
                LCUser user = lcUsers.get(0);
                RichStateService.getInstance().getFriendRichPresence(user.getObjectId(), new Callback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(TDSFriendRichState tdsFriendRichState) {
                        if (callback != null) {
                            TDSFriendInfo info = new TDSFriendInfo(LCUser.cast(user, TDSUser.class), tdsFriendRichState);
                            callback.onSuccess(info);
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
        });
    }
}
