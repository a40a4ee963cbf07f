/*
 * Drives SupportDialog, a dialog fragment holding a JavaScriptBridgeWebView, under Robolectric.
 * show() passes the page URL as an argument and flushes the fragment transaction and the main
 * looper so the views exist. post() sends a message shaped as the page would send it, with
 * handlerName, data and callbackId, then idles so the handler runs. The tests cover handler
 * replies and their effects on the UI, the offline retry panel, and the file chooser's storage
 * permission rationale.
 */
package com.tds.tapsupport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.tds.common.utils.GUIDHelper;
import com.tds.tapsupport.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SupportDialogTest {
    private static final String URL = "https://support.example/tickets";
    private Activity activity;
    private SupportDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show() {
        dialog = new SupportDialog();
        Bundle arguments = new Bundle();
        arguments.putString("url", URL);
        dialog.setArguments(arguments);
        dialog.show(activity.getFragmentManager(), "support");
        // DialogFragment.show only commits a transaction, so without this call getDialog() and its
        // views would not exist yet.
        activity.getFragmentManager().executePendingTransactions();
        // Runs whatever the dialog posted to the main thread while it was created.
        idle();
    }

    private static void idle() {
        // In Robolectric's paused looper mode, posted work runs only when the looper is idled, so
        // every step that may post work calls this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        // Views are looked up in the dialog's window, because the layout lives there and not in
        // the activity.
        return dialog.getDialog().findViewById(id);
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online installs a connected Wi-Fi network info; offline installs none, and the dialog is
        // expected to treat that as having no network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void post(String handlerName, Object data) throws Exception {
        JavaScriptBridgeWebView webView = view(R.id.webview_support);
        // The reply for callbackId cb_1 is expected to come back as evaluated JavaScript in the
        // WebView.
        webView.postMessage(new JSONObject().put("handlerName", handlerName).put("data", data)
                .put("callbackId", "cb_1").toString());
        idle();
    }

    @Test
    public void showsThePageAndItsHandlersAnswer() throws Exception {
        show();
        ShadowWebView webView = shadowOf((android.webkit.WebView) view(R.id.webview_support));
        assertEquals(URL, webView.getLastLoadedUrl());

        post("getDeviceInfo", null);
        String reply = webView.getLastEvaluatedJavascript();
        // The reply is a JavaScript call; wrapping its argument list in brackets parses it as a
        // JSON array. For example, call("cb_1","{...}") becomes ["cb_1","{...}"], whose second
        // element is itself a JSON string.
        JSONArray arguments = new JSONArray("[" + reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')')) + "]");
        assertEquals("cb_1", arguments.getString(0));
        JSONObject info = new JSONObject(arguments.getString(1));
        assertEquals(GUIDHelper.INSTANCE.getUID(), info.getString("UUID"));
        // The version code is pinned, so changing the module's version code breaks this assertion.
        assertEquals(31605001, info.getInt("VERSION_CODE"));

        post("loadComplete", null);
        // loadComplete hides the loading view with INVISIBLE, not GONE, so the space it takes in
        // the layout stays.
        assertEquals(View.INVISIBLE, view(R.id.gv_support_loading).getVisibility());

        post("hideCloseButton", new JSONObject().put("duration", 3000));
        assertEquals(View.INVISIBLE, view(R.id.ib_support_loading_close).getVisibility());
        // The close button stays hidden for data.duration milliseconds and shows again after
        // idling exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, view(R.id.ib_support_loading_close).getVisibility());

        // The handler must decode the URL-safe Base64 data before starting an ACTION_VIEW intent
        // on the URL.
        post("openBrowser", Base64.encodeToString("https://help.example/faq".getBytes(), Base64.URL_SAFE));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/faq", browser.getDataString());

        post("_closeWindow", null);
        // _closeWindow dismisses the fragment, after which getDialog() returns null.
        assertNull(dialog.getDialog());
    }

    @Test
    public void offlinePanelRetriesUntilOnlineThenReloads() {
        // Going offline before show means the dialog's first network check finds no network and
        // shows the panel.
        setOnline(false);
        show();
        View panel = view(R.id.rl_support_network_container);
        View retry = view(R.id.bt_support_network_retry);
        assertEquals(View.VISIBLE, panel.getVisibility());

        retry.performClick();
        // A retry while still offline hides the button, which comes back only after 3000 ms of
        // looper time.
        assertEquals(View.GONE, retry.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, retry.getVisibility());

        setOnline(true);
        // Once online, a retry hides the panel and reloads the WebView exactly once.
        retry.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, shadowOf((android.webkit.WebView) view(R.id.webview_support)).getReloadInvocations());
    }

    @Test
    public void fileChooserAsksForStorageAndReleasesThePageWhenDenied() {
        show();
        WebChromeClient chrome = shadowOf((android.webkit.WebView) view(R.id.webview_support)).getWebChromeClient();
        // The "pending" sentinel tells apart no answer and an answer of null; a declined rationale
        // must answer null.
        final Object[] chosen = {"pending"};
        ValueCallback<Uri[]> pageCallback = value -> chosen[0] = value;
        // FileChooserParams is abstract, so it is written by hand here; only the accept types
        // reach the assertions.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };

        // Without storage permission the chooser first shows a rationale alert. Its negative
        // button must release the page with null, since a WebView file request that is never
        // answered blocks the page's later file inputs.
        chrome.onShowFileChooser(null, pageCallback, params);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(chosen[0]);

        // Once READ_EXTERNAL_STORAGE is granted, no rationale is needed: a chooser is started for
        // result, wrapping an intent whose type is the page's accept type.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(null, pageCallback, params);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The support dialog is expected to be hidden while the chooser is open.
        assertFalse(dialog.isShowing());
    }
}
