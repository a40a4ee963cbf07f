/*
 * Shows the moment web page in a full-screen DialogFragment and reports its lifecycle to
 * TapTapMomentPlatform. onCreate sets the style, onCreateDialog reports showing and makes the
 * window immersive, and onCreateView builds the WebView, registers the page bridge and loads the
 * page. Both close paths and dismissal go through TapTapMomentPlatform. The inner bridge class
 * lets the page read launch arguments, the token and listed files, post events, close the dialog
 * and hand over long presses. The webView field is shared by onCreateView, onDestroyView and the
 * long-press callback.
 */
package com.tapsdk.moment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tapsdk.moment.utils.SimpleLocalBroadcastManager;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.reactor.exceptions.FlowException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The moments screen: a full screen WebView on the moment page named by the "show_type" argument.
 * The page reaches the SDK through the {@link MomentJavascriptInterface} named "TapMoment".
 */
public class MomentDialog extends DialogFragment {

    static final String TAG = "TapMomentDialog";

    static final String JAVASCRIPT_INTERFACE_NAME = "TapMoment";

    private WebView webView;

    /**
     * The arguments are attached before the dialog is shown, so onCreateView and the bridge
     * methods can read them. A missing "show_type" reads as 0.
     */
    static MomentDialog newInstance(Bundle bundle) {
        MomentDialog dialog = new MomentDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog, to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The platform is told only once the window is actually on screen, not when it is
                // created.
                TapTapMomentPlatform.onMomentShown(MomentDialog.this);
            }
        });
        ScreenHelper.fullScreenImmersive(dialog.getWindow());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.ttos_moment_fragment_moment, container, false);
        final View loading = root.findViewById(R.id.loading);
        final View loadFailHint = root.findViewById(R.id.refreshMessageTextView);
        webView = root.findViewById(R.id.webview);
        // JavaScript must be on for the page to reach the interface registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new MomentJavascriptInterface(), JAVASCRIPT_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every new load resets the overlay: the spinner shows and any earlier failure
                // hint is hidden.
                loading.setVisibility(View.VISIBLE);
                loadFailHint.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame failure shows the hint; a failed image or script leaves the
                // page as it is.
                if (request.isForMainFrame()) {
                    loading.setVisibility(View.GONE);
                    loadFailHint.setVisibility(View.VISIBLE);
                }
            }
        });
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the page's close() both go through
                // TapTapMomentPlatform.closeMomentDialog rather than calling dismiss here.
                TapTapMomentPlatform.closeMomentDialog();
            }
        });
        AndroidBug5497Workaround.assistActivity(root);
        // TapMoment.isCN picks the host, which HostReplaceUtil may then rewrite. The path is
        // "page/" followed by what MomentComponent gives for the show_type argument.
        webView.loadUrl(HostReplaceUtil.getInstance().getReplacedHost(TapMoment.isCN ? "https://moment-cn.example/" : "https://moment-intl.example/")
                + "page/" + MomentComponent.toComponent(getArguments().getInt("show_type")));
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The platform is notified after the base class has finished dismissing.
        TapTapMomentPlatform.onMomentDismissed(this);
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the view hierarchy is torn down.
        webView.destroy();
        super.onDestroyView();
    }

    /**
     * What the moment page calls. The page runs these on a WebView thread; anything that touches
     * views or the game's callback moves to the main thread.
     */
    class MomentJavascriptInterface {

        /**
         * The dialog's arguments as a JSON object: type, client_id, orientation, show_type, data
         * and params (the last two as JSON text).
         */
        @JavascriptInterface
        public String getLaunchParams() throws JSONException {
            // Every Bundle entry is copied as is. Values that are JSON text stay strings inside
            // the result rather than becoming nested objects.
            Bundle arguments = getArguments();
            JSONObject launchParams = new JSONObject();
            for (String key : arguments.keySet()) {
                launchParams.put(key, arguments.get(key));
            }
            return launchParams.toString();
        }

        /**
         * The player's TapTap token JSON, or null without a TapTap login.
         */
        @JavascriptInterface
        public String getAccessToken() {
            // The one-element array lets the anonymous listener store its result. The method
            // returns whatever onSuccess stored by the time getAccessToken returns, and null after
            // a failure.
            final String[] token = new String[1];
            new TapTapMomentModel().getAccessToken(true, new TapTapMomentModel.GetTapTokenListener() {
                @Override
                public void onSuccess(String nativeTapTokenString) {
                    token[0] = nativeTapTokenString;
                }

                @Override
                public void onFail(FlowException e) {
                    Log.e(TapMoment.TAG, "no TapTap token: " + e.getMessage());
                }
            });
            return token[0];
        }

        /**
         * Broadcasts a moment action, such as TapMoment.TAP_MOMENT_PUBLISH_SUCCESS_ACTION, with
         * the string values of a JSON object as params.
         */
        @JavascriptInterface
        public void postEvent(final String action, String paramsJson) throws JSONException {
            // Every value is read with getString, so a nested object or a number is passed on in
            // its string form.
            final Map<String, String> params = new HashMap<>();
            // Null or empty params give an empty map. Malformed JSON throws back to the page
            // before anything is broadcast.
            if (paramsJson != null && !paramsJson.isEmpty()) {
                JSONObject jsonObject = new JSONObject(paramsJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, jsonObject.getString(key));
                }
            }
            // The broadcast is sent on the main thread, so receivers always run there.
            TapTapMomentPlatform.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SimpleLocalBroadcastManager.getInstance().sendBroadcast(action, params);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            TapTapMomentPlatform.closeMomentDialog();
        }

        /**
         * Hands a long press on the page to {@link LongClickHandler}; its end is passed back to
         * the page's onLongClickFinally(isRunning).
         */
        @JavascriptInterface
        public void onLongClick(String json) throws JSONException {
            // The JSON is parsed on the calling thread, so malformed input throws to the page
            // before any handler starts.
            final JSONObject data = new JSONObject(json);
            TapTapMomentPlatform.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LongClickHandler.newInstance(data, new LongClickHandler.ClickEventLifecycleCallback() {
                        @Override
                        public void onFinally(boolean isRunning) {
                            // The flag is written into the call as the literal true or false, and
                            // the null callback discards the script's return value.
                            webView.evaluateJavascript("onLongClickFinally(" + isRunning + ")", null);
                        }
                    }).handler(getActivity());
                }
            });
        }

        /**
         * The file as Base64, only for a path of the launch data's image_paths or video_paths;
         * null otherwise.
         */
        @JavascriptInterface
        public String readFile(String path) throws IOException {
            String data = getArguments().getString("data");
            // The path must equal a listed entry exactly, with no normalization, so "./a.jpg" and
            // "a.jpg" are different paths.
            if (data == null || data.isEmpty() || !isListed(data, path)) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A listed but missing file throws FileNotFoundException, which reaches the page as an
            // IOException.
            InputStream in = new FileInputStream(path);
            try {
                Streams.copy(in, bytes);
            } finally {
                // The stream is closed even when the copy fails.
                Utils.closeQuietly(in);
            }
            // NO_WRAP keeps the whole Base64 text on one line, with no inserted newlines.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        }

        private boolean isListed(String data, String path) {
            try {
                JSONObject dataJson = new JSONObject(data);
                // A missing key gives a null array, which the loop condition skips.
                for (String key : new String[]{"image_paths", "video_paths"}) {
                    JSONArray paths = dataJson.optJSONArray(key);
                    for (int i = 0; paths != null && i < paths.length(); i++) {
                        if (paths.getString(i).equals(path)) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed launch data is logged and treated as listing nothing, so readFile
                // returns null.
                Log.e(TapMoment.TAG, "invalid launch data", e);
            }
            return false;
        }
    }
}
