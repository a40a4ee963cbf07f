/*
 * Keeps one process-wide WebSocket connection and passes its events to listeners registered per
 * message type. setDestUrl records the url and config and reconnects; checkConnection and
 * retryConnectWithDelay reconnect only while a destination is set and no socket is held; reset
 * clears both and closes. destUrl, config, webSocket and retry are guarded by the instance lock,
 * while okhttp delivers socket events on its own threads, so each callback first checks that its
 * socket is still the current one. Listener calls are made outside the lock.
 */
package com.tds.common.websocket;

import com.tds.common.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket connection on okhttp. {@link #setDestUrl} opens it; each text frame goes unchanged
 * to the registered listeners; {@link #reset()} closes it and forgets the destination, so nothing
 * reconnects until the next setDestUrl. Events of a connection already replaced or reset are dropped.
 */
public class TDSWebSocketService {
    private static final String TAG = "TDSWebSocketService";
    /**
     * Delay before a retry's check runs: 3 seconds.
     */
    private static final long RETRY_DELAY_MILLIS = 3000;

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TDSWebSocketService instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * A daemon thread keeps a pending retry from holding the process open.
     */
    private final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TDSWebSocketRetry");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * One listener per type: registering again for a type replaces the earlier listener, and every
     * listener receives every event whatever its type.
     */
    private final Map<WebSocketMessage.Type, WebSocketEventListener> listeners = new ConcurrentHashMap<>();

    private String destUrl;
    private WebSocketConfig config;
    private WebSocket webSocket;
    private ScheduledFuture<?> retry;

    public static TDSWebSocketService getInstance() {
        if (instance == null) {
            synchronized (TDSWebSocketService.class) {
                if (instance == null) {
                    instance = new TDSWebSocketService();
                }
            }
        }
        return instance;
    }

    public void registerMessageListener(WebSocketMessage.Type type, WebSocketEventListener listener) {
        listeners.put(type, listener);
    }

    /**
     * Connects to url, sending the config's heads as headers; an open connection is closed first.
     */
    public synchronized void setDestUrl(String url, WebSocketConfig config) {
        this.destUrl = url;
        this.config = config;
        // close runs after the new url is stored but before connect, so later events of the old
        // socket fail the isCurrent check and are dropped.
        close();
        connect();
    }

    /**
     * Connects again when a destination is set and no connection is open or opening.
     */
    public synchronized void checkConnection() {
        // webSocket is set as soon as connect starts, so a connection still opening is not
        // duplicated; it returns to null only through closed or close.
        if (destUrl != null && webSocket == null) {
            connect();
        }
    }

    /**
     * Closes the connection and forgets the destination.
     */
    public synchronized void reset() {
        destUrl = null;
        config = null;
        close();
    }

    /**
     * Runs checkConnection after a fixed delay.
     */
    public synchronized void retryConnectWithDelay() {
        // At most one retry is pending; a new call cancels the old one, pushing the check back by
        // the full delay.
        if (retry != null) {
            retry.cancel(false);
        }
        // The retry calls checkConnection, which does nothing once reset has cleared the
        // destination or while a socket is held.
        retry = retryExecutor.schedule(this::checkConnection, RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void close() {
        if (retry != null) {
            retry.cancel(false);
            retry = null;
        }
        if (webSocket != null) {
            // 1000 is the normal-closure status; clearing webSocket right after means this
            // socket's own onClosing or onFailure no longer matches and is ignored.
            webSocket.close(1000, "closed by client");
            webSocket = null;
        }
    }

    private void connect() {
        Request.Builder request = new Request.Builder().url(destUrl);
        if (config != null && config.heads != null) {
            for (Map.Entry<String, String> head : config.heads.entrySet()) {
                // Entries with null values are skipped rather than sent as headers.
                if (head.getValue() != null) {
                    request.header(head.getKey(), head.getValue());
                }
            }
        }
        Logger.getCommonLogger().d(TAG, "connect " + destUrl);
        // The socket is stored before any callback can act on it; each callback compares against
        // it to tell whether it still belongs to the live connection.
        webSocket = client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (isCurrent(socket)) {
                    for (WebSocketEventListener listener : listeners.values()) {
                        listener.onOpen();
                    }
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (isCurrent(socket)) {
                    for (WebSocketEventListener listener : listeners.values()) {
                        listener.onMessage(text);
                    }
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the server's close with the same code, completing the close handshake.
                socket.close(code, null);
                // Listeners hear of the close at onClosing, without waiting for okhttp's final
                // onClosed.
                closed(socket, code, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable throwable, Response response) {
                if (isCurrent(socket)) {
                    for (WebSocketEventListener listener : listeners.values()) {
                        // Throwables that are not Exceptions, such as Errors, are wrapped so
                        // listeners always receive an Exception.
                        listener.onError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                    }
                }
                // 1006 is the WebSocket status for an abnormal close; String.valueOf turns a null
                // message into "null".
                closed(socket, 1006, String.valueOf(throwable.getMessage()));
            }
        });
    }

    /**
     * Synchronized so a check on an okhttp thread sees the latest webSocket set under the lock.
     */
    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    /**
     * Forgets the closed connection, then tells the listeners.
     */
    private void closed(WebSocket socket, int code, String reason) {
        // Checking and clearing in one locked step means only the first close event of the current
        // socket reaches the listeners, even if both onClosing and onFailure arrive.
        synchronized (this) {
            if (socket != webSocket) {
                return;
            }
            webSocket = null;
        }
        for (WebSocketEventListener listener : listeners.values()) {
            // Called after the lock is released, so a listener that calls back into the service,
            // such as retryConnectWithDelay, does not run while this thread holds the lock.
            listener.onClose(code, reason, true);
        }
    }

    /**
     * What to send when connecting.
     */
    public static class WebSocketConfig {
        private final Map<String, String> heads;

        private WebSocketConfig(Map<String, String> heads) {
            // The map is copied, so later changes to the caller's map do not change the headers
            // sent.
            this.heads = heads == null ? null : new HashMap<>(heads);
        }
    }

    public static class WebSocketConfigBuilder {
        private Map<String, String> heads;

        public static WebSocketConfigBuilder getBuilder() {
            return new WebSocketConfigBuilder();
        }

        /**
         * Headers of the upgrade request; may be null.
         */
        public WebSocketConfigBuilder heads(Map<String, String> heads) {
            // Kept as given; build copies it.
            this.heads = heads;
            return this;
        }

        public WebSocketConfig build() {
            return new WebSocketConfig(heads);
        }
    }
}
