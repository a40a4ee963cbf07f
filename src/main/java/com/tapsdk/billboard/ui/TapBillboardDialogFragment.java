package com.tapsdk.billboard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tapsdk.billboard.utils.TapBillboardLogger;
import com.tds.common.R;
import com.tds.common.utils.UIUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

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
                progress.setVisibility(View.GONE);
                if (!mainFrameError) {
                    read = true;
                }
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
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
        int size = UIUtils.dp2pxWithScale(1, 32);
        int margin = UIUtils.dp2pxWithScale(1, 12);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(margin, margin, margin, margin);
        root.addView(closeView, closeParams);
        loadCloseButtonImage(closeView, getArguments().getString(ARG_CLOSE_BUTTON_IMG));

        webView.loadUrl(getArguments().getString(ARG_TARGET_URL));
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        webCallback.onDismiss(read);
    }

    private void close() {
        webCallback.onClose();
        dismiss();
    }

    /**
     * Puts the server's close-button image in place of the placeholder once it has been fetched;
     * with no image, or on failure, the placeholder stays.
     */
    private void loadCloseButtonImage(final ImageView closeView, final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                try (InputStream in = new URL(imageUrl).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (bitmap != null) {
                            closeView.setImageBitmap(bitmap);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TapBillboardLogger.e("close button image " + imageUrl + ": " + throwable);
                    }
                });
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
