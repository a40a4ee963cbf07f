/*
 * newInstance stores the page URL, the close image and the client id in the arguments.
 * onCreateView builds a FrameLayout holding the WebView, a centred progress bar and the close
 * image, then starts loading the page. The WebViewClient sets mainFrameError and read, and
 * onDismiss passes read on. The opener must call setWebCallback before the panel is shown, because
 * link clicks, closes and dismissal all call webCallback.
 */
package com.tapsdk.billboard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tds.common.R;
import com.tds.common.utils.UIUtils;
import com.tds.common.widgets.image.TdsImage;

/**
 * The announcement panel: the billboard page in a WebView, a progress bar until it has loaded and
 * a close button at the top right. The views are built in code.
 */
public class TapBillboardDialogFragment extends DialogFragment {
    private static final String ARG_TARGET_URL = "target_url";
    private static final String ARG_CLOSE_BUTTON_IMG = "close_button_img";
    private static final String ARG_CLIENT_ID = "client_id";

    private WebCallback webCallback;

    /**
     * Set once the page finished loading with no main-frame error.
     */
    private boolean read;
    /**
     * Set by any main-frame error and never cleared, so once an error has occurred, later finished
     * loads do not set read.
     */
    private boolean mainFrameError;

    public static TapBillboardDialogFragment newInstance(String targetUrl, String closeButtonImg, String clientId) {
        TapBillboardDialogFragment fragment = new TapBillboardDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TARGET_URL, targetUrl);
        arguments.putString(ARG_CLOSE_BUTTON_IMG, closeButtonImg);
        arguments.putString(ARG_CLIENT_ID, clientId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setWebCallback(WebCallback webCallback) {
        this.webCallback = webCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This translucent theme reaches the Dialog in onCreateDialog through getTheme().
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The back key closes the panel as the close button does.
                close();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        final ProgressBar progress = new ProgressBar(context);
        // Ids from the common library's R let these views, built in code, be found by id.
        progress.setId(R.id.progress);

        WebView webView = new WebView(context);
        webView.setId(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) pages load in place; a link of any other scheme belongs to the game.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // Example: a link with a custom scheme goes to webCallback, and the WebView stays
                // on the current page.
                webCallback.onCustomUrlClick(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The platform calls this form for main-frame errors only.
                mainFrameError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner hides on every finish, even after an error; only an error-free
                // finish counts as read.
                progress.setVisibility(View.GONE);
                if (!mainFrameError) {
                    read = true;
                }
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so it draws on top of it; the close image, added last, sits
        // above both.
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView closeView = new ImageView(context);
        closeView.setId(R.id.close);
        closeView.setImageResource(R.drawable.tds_common_btn_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // 32 and 12 go through UIUtils.dp2pxWithScale to give the button's size and its margin on
        // every side.
        int size = UIUtils.dp2pxWithScale(1, 32);
        int margin = UIUtils.dp2pxWithScale(1, 12);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(margin, margin, margin, margin);
        root.addView(closeView, closeParams);
        // The server's close-button image replaces the placeholder once fetched; on failure the
        // placeholder stays.
        TdsImage.get(context).load(getArguments().getString(ARG_CLOSE_BUTTON_IMG)).into(closeView);

        // Loading starts only after the client above is set, so its callbacks also see this first
        // load.
        webView.loadUrl(getArguments().getString(ARG_TARGET_URL));
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from close() or from elsewhere, and reports whether the
        // page loaded without a main-frame error.
        webCallback.onDismiss(read);
    }

    private void close() {
        // onClose comes first; dismiss() then leads to onDismiss, so the opener hears onClose
        // before onDismiss.
        webCallback.onClose();
        dismiss();
    }

    /**
     * What the panel tells its opener.
     */
    public interface WebCallback {
        void onCustomUrlClick(String url);

        /**
         * Once, when the panel goes away; read tells whether the page had loaded.
         */
        void onDismiss(boolean read);

        /**
         * The close button or the back key was pressed; the panel then dismisses.
         */
        void onClose();
    }
}
