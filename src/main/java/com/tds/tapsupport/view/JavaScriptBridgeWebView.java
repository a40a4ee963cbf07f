/*
 * Keeps a handler map on each side, the app's here and the page's inside the injected script, with
 * that script as the only link. A page call goes from post in the page to postMessage on the
 * JavaScript thread, is parsed there, and is dispatched on the main thread to the handler, whose
 * answer returns through _reply. App calls go the other way, through callHandler and the page's
 * _call. The page has no bridge object until a load finishes and the script runs, so callHandler
 * before that reaches nothing.
 */
package com.tds.tapsupport.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page and app call each other by handler name.
 * <p>
 * After each page load a small script gives the page {@code window.WebViewJavascriptBridge} with
 * {@code callHandler(name, data, callback)} and {@code registerHandler(name, handler)}, and routes
 * {@code window.close()} to the app. The page's calls arrive as
 * {@code TapSupportBridge.postMessage('{"handlerName":..,"data":..,"callbackId":..}')}; an object
 * {@code data} reaches the handler as a {@link JSONObject}, a string as a String. Handlers run on
 * the main thread, and their answers go back to the page's callback.
 */
public class JavaScriptBridgeWebView extends WebView {
    private static final String TAG = "JavaScriptBridgeWebView";
    private static final String INTERFACE_NAME = "TapSupportBridge";
    /** The page's window.close(), which reaches the close window listener. */
    private static final String CLOSE_WINDOW = "_closeWindow";
    /**
     * The leading guard makes injecting twice harmless; callbacks get ids 'cb_1', 'cb_2', …, and
     * _reply deletes an entry before calling it, so each callback fires at most once.
     */
    private static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},handlers={},seq=0;"
            + "function post(name,data,cb){var id=null;if(cb){id='cb_'+(++seq);callbacks[id]=cb;}"
            + INTERFACE_NAME + ".postMessage(JSON.stringify({handlerName:name,data:data,callbackId:id}));}"
            + "window.WebViewJavascriptBridge={callHandler:post,"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "_reply:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb)cb(data);},"
            + "_call:function(name,data){var fn=handlers[name];if(fn)fn(data);}};"
            + "window.close=function(){post('" + CLOSE_WINDOW + "');};})();";

    /**
     * Answers a page call.
     */
    public interface WebViewJavascriptBridgeHandler {
        void handler(Object data, WebViewJavascriptBridgeResponseCallback callback);
    }

    /**
     * Sends a handler's answer back to the page's callback.
     */
    public interface WebViewJavascriptBridgeResponseCallback {
        void onResult(String data);
    }

    /**
     * Told when the page closes its window.
     */
    public interface JavascriptCloseWindowListener {
        boolean onClose();
    }

    /**
     * Read only in dispatch on the main thread; registering a name again replaces its handler.
     */
    private final Map<String, WebViewJavascriptBridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JavascriptCloseWindowListener closeWindowListener;

    public JavaScriptBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Exposes this object's @JavascriptInterface methods, here only postMessage, to page
        // script under that name.
        addJavascriptInterface(this, INTERFACE_NAME);
        // window.open reaches the WebChromeClient's onCreateWindow only with these two on.
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each new page starts without the bridge object, so the script runs after every
                // finished load.
                evaluateJavascript(BRIDGE_SCRIPT, null);
            }
        });
    }

    public void registerHandler(String name, WebViewJavascriptBridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Calls the handler the page registered under the name.
     */
    public void callHandler(String name, String data) {
        // JSONObject.quote makes both values JavaScript string literals, so the page's handler
        // always receives a string.
        evaluateJavascript("WebViewJavascriptBridge._call(" + JSONObject.quote(name) + ","
                + JSONObject.quote(data) + ")", null);
    }

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        closeWindowListener = listener;
    }

    /**
     * The page's way in; called on the WebView's JavaScript thread.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        final JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            Log.e(TAG, "not a bridge message: " + message);
            return;
        }
        // WebView methods such as evaluateJavascript must be called on the main thread, so the
        // handlers run there too.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(json);
            }
        });
    }

    private void dispatch(JSONObject json) {
        String name = json.optString("handlerName");
        // This is checked before the map, so a handler registered as '_closeWindow' is never
        // reached; onClose's return value is not used.
        if (CLOSE_WINDOW.equals(name)) {
            if (closeWindowListener != null) {
                closeWindowListener.onClose();
            }
            return;
        }
        WebViewJavascriptBridgeHandler handler = handlers.get(name);
        if (handler == null) {
            Log.e(TAG, "no handler named " + name);
            return;
        }
        // isNull covers both a missing key and JSON null; optString alone would turn JSON null
        // into the text "null".
        final String callbackId = json.isNull("callbackId") ? null : json.optString("callbackId");
        Object data = json.isNull("data") ? null : json.opt("data");
        handler.handler(data, new WebViewJavascriptBridgeResponseCallback() {
            @Override
            public void onResult(String result) {
                // No callbackId means the page asked for no answer, so the result is dropped.
                if (callbackId != null) {
                    evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(result) + ")", null);
                }
            }
        });
    }
}
