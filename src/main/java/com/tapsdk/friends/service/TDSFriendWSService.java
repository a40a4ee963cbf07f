/*
 * Receives friend messages from the shared WebSocket service, queues them, and hands them to
 * HandleMessageService on the main thread one at a time. onMessage parses each payload into a
 * bounded queue. A worker thread takes one message, posts it to the main-thread handler, then
 * waits on a lock until the handler's callback calls doNextMessage or five seconds pass.
 * Connection events (open, and close with or without a 401 reason) become synthetic messages
 * posted straight to the handler, outside the queue and its pacing. connect and checkConnection
 * clear the hasOffline flag that keeps the worker looping; disconnect sets it, interrupts the
 * worker and empties the queue.
 */
package com.tapsdk.friends.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.TDSFriendCommonCore;
import com.tapsdk.friends.TDSFriendsPlatform;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendMessage;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.utils.LogUtil;
import com.tds.common.entities.TapConfig;
import com.tds.common.websocket.TDSWebSocketService;
import com.tds.common.websocket.WebSocketEventListener;
import com.tds.common.websocket.WebSocketMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class TDSFriendWSService implements WebSocketEventListener {

    /**
     * Building the service here registers it as the socket listener, so the first getInstance call
     * is what subscribes to friend-type messages.
     */
    enum Single {
        INSTANCE;
        TDSFriendWSService service;

        Single() {
            service = new TDSFriendWSService();
        }
    }

    /**
     * The three handler codes are 1537, 1539 and 1541. Only their being distinct matters to the
     * switch below.
     */
    private static final int MESSAGE_SYMBOL = 1537;
    private static final int MESSAGE_RESTART_HANDLER = MESSAGE_SYMBOL + 2;
    private static final int MESSAGE_SYNC_SYMBOL = MESSAGE_RESTART_HANDLER + 2;

    /**
     * Replaced by a new Thread whenever startHandleMessage finds it missing, interrupted or dead.
     * threadIndex numbers the thread names: webSocketThread0, webSocketThread1, and so on.
     */
    private Thread workerThread;
    private int threadIndex = 0;
    private Runnable handleRunnable;

    /**
     * Both times are epoch milliseconds from System.currentTimeMillis. onOpen sets connectedTime;
     * onClose and onError set disconnectTime. Each stays 0 until its first event.
     */
    private long connectedTime = 0;
    private long disconnectTime = 0;
    /**
     * Set by disconnect. While it is true the worker loop exits, and an interrupt does not
     * schedule a restart.
     */
    private boolean hasOffline = false;

    private final TDSWebSocketService webSocketService;
    private final ArrayBlockingQueue<TDSFriendMessage> messageArrayBlockingQueue;

    private final Object lock;

    /**
     * Starts true, so the very first close, even one before any open, still reports a disconnect.
     * After that, a close reports only if an onOpen came in between.
     */
    private boolean lastConnected = true;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MESSAGE_RESTART_HANDLER: {
                    // After the worker is interrupted, the new worker starts only after a 3000 ms
                    // delay, not at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startHandleMessage();
                        }
                    }, 3000);
                    break;
                }

                case MESSAGE_SYMBOL: {
                    // Each queued message carries a callback that wakes the worker when handling
                    // finishes, which lets the next message go out before the 5 s wait runs out.
                    com.tapsdk.friends.Callback<Void> callback = getDefaultCallback();
                    HandleMessageService.getInstance().handleMessage((TDSFriendMessage) msg.obj, callback);
                    break;
                }

                case MESSAGE_SYNC_SYMBOL: {
                    // Connection-state messages pass a null callback, so they never call
                    // doNextMessage and do not affect the worker's pacing.
                    HandleMessageService.getInstance().handleMessage((TDSFriendMessage) msg.obj, null);
                    break;
                }

                default:
                    break;
            }
        }
    };

    private TDSFriendWSService() {
        webSocketService = TDSWebSocketService.getInstance();
        webSocketService.registerMessageListener(WebSocketMessage.Type.MESSAGE_TYPE_TAP_FRIEND, this);
        // Capacity 500, with fair ordering. onMessage uses offer, so while 500 messages are
        // pending, new ones are not stored, and the socket thread is not blocked.
        messageArrayBlockingQueue = new ArrayBlockingQueue<>(500, true);
        lock = new Object();
        // The runnable is built once here and reused by every worker thread that
        // startHandleMessage creates.
        initRunnable();
    }

    private void doNextMessage() {
        try {
            // notify is sent only while the worker sits in its timed wait. If it is blocked in
            // take() (WAITING) or still running, there is nothing to wake, so the release is
            // skipped.
            if (workerThread != null && workerThread.getState() == Thread.State.TIMED_WAITING) {
                LogUtil.logd("---release address thread lock---");
                synchronized (lock) {
                    lock.notify();
                }
            } else {
                LogUtil.logd("---cancel release address thread lock ---");
            }
        } catch (Exception e) {
            LogUtil.loge("websocket release lock error e=" + e.getMessage());
        }
    }

    /**
     * A new callback is made for each message. Success and failure both release the worker, so a
     * handling error does not hold the queue for the full timeout.
     */
    private Callback<Void> getDefaultCallback() {
        return new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                doNextMessage();
            }

            @Override
            public void onFail(TDSFriendError error) {
                LogUtil.logd("handle ws message error : " + error);
                doNextMessage();
            }
        };
    }

    public static TDSFriendWSService getInstance() {
        return Single.INSTANCE.service;
    }

    /**
     * Returns null, after logging, when there is no config, no current user or no session token.
     * Otherwise the map carries the session token, client id and client token.
     */
    private Map<String, String> getSocketHeads() {
        TapConfig config = TDSFriendCommonCore.getInstance().getTapConfig();
        if (config == null ||
                TDSUser.getCurrentUser() == null
                || TextUtils.isEmpty(TDSUser.getCurrentUser().getSessionToken())) {
            LogUtil.loge("try to start webSocket but tapConfig or currentUser is invalid config = " + config);
            return null;
        }

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put(Constants.HttpHeadName.SESSION, TDSUser.getCurrentUser().getSessionToken());
        hashMap.put(Constants.HttpHeadName.CLIENT, config.clientId);
        hashMap.put(Constants.HttpHeadName.CLIENT_KEY, config.clientToken);
        return hashMap;
    }

    private void initRunnable() {
        // The null check keeps repeated calls from replacing the runnable.
        if (handleRunnable == null) {
            handleRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // At most one message is in flight. The 5 s timed wait bounds how long a
                        // stalled handler can delay the next message. take() waits outside the
                        // lock, so doNextMessage on the main thread never waits on it.
                        while (!hasOffline) {
                            LogUtil.logd(" ------webSocket handleMessage -------");
                            // Blocks until a message is available. An interrupt here, or during
                            // the wait below, lands in the catch.
                            TDSFriendMessage message = messageArrayBlockingQueue.take();
                            synchronized (lock) {
                                Message msg = handler.obtainMessage();
                                msg.what = MESSAGE_SYMBOL;
                                msg.obj = message;
                                handler.sendMessage(msg);
                                lock.wait(5000);
                            }
                        }
                    } catch (InterruptedException e) {
                        LogUtil.logd("----handle message interrupt----");
                        // A restart is requested only while a user is logged in and hasOffline is
                        // false, so the interrupt that disconnect sends ends the worker for good.
                        if (TDSUser.getCurrentUser() != null && !hasOffline) {
                            handler.sendEmptyMessage(MESSAGE_RESTART_HANDLER);
                        }
                    }
                }
            };
        }
    }

    /**
     * Delegates the check to the socket service and clears hasOffline, so message handling may run
     * again.
     */
    public void checkConnection() {
        webSocketService.checkConnection();
        hasOffline = false;
    }

    /**
     * The headers come from the user and config current at this call. When no user is logged in,
     * getSocketHeads returns null, and that null is what the builder receives.
     */
    public void connect(String address) {

        TDSWebSocketService.WebSocketConfig config
                = TDSWebSocketService.WebSocketConfigBuilder.getBuilder()
                .heads(getSocketHeads())
                .build();
        webSocketService.setDestUrl(address, config);
        hasOffline = false;
    }

    public void disconnect() {
        try {
            // Set before the interrupt, so the worker's catch block sees it and does not request a
            // restart.
            hasOffline = true;
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
            // Pending messages are discarded and are not handled after a later reconnect.
            messageArrayBlockingQueue.clear();
            webSocketService.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.logd("webSocket onClose code = " + code + " reason=" + reason + " remote = " + remote);
        disconnectTime = System.currentTimeMillis();
        // A close reason containing "401" ends the connection: a connect-error message with code
        // 401 is delivered and the service disconnects instead of retrying.
        if (!TextUtils.isEmpty(reason) && reason.contains("401")) {
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_SYNC_SYMBOL;
            msg.obj = TDSFriendMessage.createConnectErrorMessage(401, reason);
            handler.sendMessage(msg);
            disconnect();
        } else {
            // Any other close retries with a delay, but only when the platform reports that it is
            // running.
            if (TDSFriendsPlatform.getInstance().checkRunState()) {
                webSocketService.retryConnectWithDelay();
            }
            // A disconnect is reported once per connected period, not once per failed retry.
            if (lastConnected) {
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_SYNC_SYMBOL;
                msg.obj = TDSFriendMessage.createDisconnectedMessage();
                handler.sendMessage(msg);
            }
        }
        // Cleared on both paths, so a further close before the next onOpen stays silent.
        lastConnected = false;
    }

    @Override
    public void onError(Exception exception) {
        LogUtil.logd("webSocket onError " + exception.getMessage());
        disconnectTime = System.currentTimeMillis();
    }

    @Override
    public void onMessage(String content) {
        LogUtil.logd("webSocket onMessage " + content);
        TDSFriendMessage message = TDSFriendMessage.parseMessage(content);
        // Messages that parse to a negative type are discarded. Only types of 0 and above are
        // queued.
        if (message.getType() > -1) {
            messageArrayBlockingQueue.offer(message);
        }
    }

    @Override
    public void onOpen() {
        LogUtil.logd("webSocket open");
        connectedTime = System.currentTimeMillis();
        // The worker is checked on every open, because disconnect may have ended it.
        startHandleMessage();
        Message msg = handler.obtainMessage();
        msg.what = MESSAGE_SYNC_SYMBOL;
        msg.obj = TDSFriendMessage.createConnectedMessage();
        handler.sendMessage(msg);
        lastConnected = true;
    }

    public void startHandleMessage() {
        LogUtil.logd(" webSocket startHandleMessage");
        // isInterrupted catches a thread that was interrupted but has not yet exited. In each of
        // the three cases a fresh thread is started and the old reference is replaced.
        if (workerThread == null || workerThread.isInterrupted() || !workerThread.isAlive()) {
            LogUtil.logd(" webSocket startHandleMessage start new thread origin = " + (workerThread == null
                    ? "null" : (workerThread.isInterrupted() ? "interrupted" : " not alive")));
            if (workerThread != null) {
                LogUtil.logd(" current thread state is " + workerThread.getState());
            }
            workerThread = new Thread(handleRunnable);
            workerThread.setName("webSocketThread" + threadIndex);
            threadIndex++;
            workerThread.start();
        }
    }
}
