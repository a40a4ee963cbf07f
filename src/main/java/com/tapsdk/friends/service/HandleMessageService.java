/*
 * Dispatches each friend WebSocket message by type to the registered FriendStatusChangedListener,
 * fetching extra data first where a type needs it. Connection and online events call the listener
 * directly. A rich presence change first loads the friend's state through RichStateService. Friend
 * request events query the request, look up the other user and only then call the listener.
 * Synchronous types finish right after the switch, while the rich presence and request types
 * return early and finish from their async callbacks.
 */
package com.tapsdk.friends.service;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.FriendStatusChangedListener;
import com.tapsdk.friends.TDSFriendCommonCore;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendMessage;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.entities.TDSFriendshipRequest;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONObject;

/**
 * Turns friend WebSocket messages into calls of the registered FriendStatusChangedListener. Runs on
 * the main thread. A non-null done is called once the message is handled, so that the next queued
 * message can go.
 */
public class HandleMessageService {

    /**
     * This enum holder builds the single instance once, on the first getInstance call.
     */
    enum Single {
        INSTANCE;
        HandleMessageService service;

        Single() {
            service = new HandleMessageService();
        }
    }

    public static HandleMessageService getInstance() {
        return Single.INSTANCE.service;
    }

    private HandleMessageService() {

    }

    public void handleMessage(TDSFriendMessage message, Callback<Void> done) {
        FriendStatusChangedListener listener = TDSFriendCommonCore.getInstance().getFriendStatusChangedListener();
        LogUtil.logd("handle ws message " + message);
        // With no listener registered, the message is dropped but still finished, so the queue
        // keeps moving.
        if (listener == null) {
            finish(done, null);
            return;
        }
        String userId = message.getUserId();
        switch (message.getType()) {
            case Constants.FriendChangeEvent.CONNECTED:
                listener.onConnected();
                break;
            case Constants.FriendChangeEvent.DISCONNECTED:
                listener.onDisconnected();
                break;
            case Constants.FriendChangeEvent.CONNECT_ERROR: {
                // value is read as JSON text. Input that cannot be parsed becomes an empty object,
                // which gives error code 0 and message "".
                JSONObject error = parseObject(message.getValue());
                listener.onConnectError(error.optInt("error_code"), error.optString("error_msg"));
                break;
            }
            case Constants.FriendChangeEvent.ONLINE:
                // Only a Boolean true means online; false, null or any other value reports the
                // friend as offline.
                if (Boolean.TRUE.equals(message.getValue())) {
                    listener.onFriendOnline(userId);
                } else {
                    listener.onFriendOffline(userId);
                }
                break;
            case Constants.FriendChangeEvent.RICH_PRESENCE_CHANGE:
                // The listener gets the state fetched from RichStateService, not the message
                // value.
                RichStateService.getInstance().getFriendRichPresence(userId, new Callback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(TDSFriendRichState state) {
                        listener.onRichPresenceChanged(userId, state.getTdsRichPresence());
                        finish(done, null);
                    }

                    @Override
                    public void onFail(TDSFriendError error) {
                        finish(done, error);
                    }
                });
                // Returns instead of breaking, so that the final finish below does not run before
                // the fetch completes.
                return;
            case Constants.FriendChangeEvent.FRIEND_REQUEST_NEW:
            case Constants.FriendChangeEvent.FRIEND_REQUEST_ACCEPT:
            case Constants.FriendChangeEvent.FRIEND_REQUEST_DECLINE:
                handleRequest(message, listener, done);
                // Returns here because handleRequest finishes the message itself.
                return;
            // Unknown types are ignored and finished.
            default:
                break;
        }
        finish(done, null);
    }

    /**
     * Finds the request (sent to the current user when new, else sent by it) and the other user, then
     * tells the listener.
     */
    private void handleRequest(TDSFriendMessage message, FriendStatusChangedListener listener, Callback<Void> done) {
        int type = message.getType();
        // requestToMe sets the direction of the query and is true only for FRIEND_REQUEST_NEW.
        boolean requestToMe = type == Constants.FriendChangeEvent.FRIEND_REQUEST_NEW;
        // The request is matched by its objectId, taken from the message value, across any status.
        TDSUser.currentUser().friendshipRequestQuery(LCFriendshipRequest.STATUS_ANY, true, requestToMe)
                .whereEqualTo("objectId", message.getValue())
                .findInBackground().subscribe(new Observer<List<LCFriendshipRequest>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull List<LCFriendshipRequest> requests) {
                        // When no request matches, the message finishes with a "not found request"
                        // error and the listener is not called.
                        if (requests.isEmpty()) {
                            finish(done, TDSFriendError.createError("not found request " + message.getValue()));
                            return;
                        }
                        // message.getUserId() is the other party, whose info goes into the
                        // TDSFriendshipRequest.
                        SearchFriendService.getInstance().searchById(message.getUserId(), new Callback<TDSFriendInfo>() {
                            @Override
                            public void onSuccess(TDSFriendInfo info) {
                                // Only the first match is used.
                                TDSFriendshipRequest request = new TDSFriendshipRequest(requests.get(0), info);
                                if (type == Constants.FriendChangeEvent.FRIEND_REQUEST_NEW) {
                                    listener.onNewRequestComing(request);
                                } else if (type == Constants.FriendChangeEvent.FRIEND_REQUEST_ACCEPT) {
                                    listener.onRequestAccepted(request);
                                    // An acceptance calls two listener methods: first with the
                                    // request, then with the new friend's info.
                                    listener.onFriendAdd(info);
                                } else {
                                    listener.onRequestDeclined(request);
                                }
                                finish(done, null);
                            }

                            @Override
                            public void onFail(TDSFriendError error) {
                                finish(done, error);
                            }
                        });
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // A query failure finishes with the throwable converted by
                        // TDSFriendError.throwError.
                        finish(done, TDSFriendError.throwError(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Turns any value into JSON through its String form. A null value becomes "null", which fails
     * to parse and so also yields an empty object.
     */
    private static JSONObject parseObject(Object value) {
        try {
            return new JSONObject(String.valueOf(value));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void finish(Callback<Void> done, TDSFriendError error) {
        // A null done is allowed; the message is then handled with no notice to the caller.
        if (done == null) {
            return;
        }
        if (error == null) {
            done.onSuccess(null);
        } else {
            done.onFail(error);
        }
    }
}
