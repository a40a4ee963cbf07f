/*
 * Hosts the payment web page in a full-screen dialog built in code: a WebView with JavaScript and
 * a bridge object, with a centered spinner over it while pages load. Outcomes from the page
 * bridge, from a failed hand-off to an app, and from dismissal all go through the reported flag.
 * report sets that flag on the main thread, runs the outcome and closes the dialog, and onDismiss
 * checks it last. setWebPayCallback has to be called before the dialog can report, because every
 * reporting path calls the callback directly.
 */
package com.tapsdk.payment.ui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.R;

import java.util.Collections;

/**
 * Full-screen web cashier. The page reports its outcome through the JavaScript interface
 * "TapPayment" (payFail, paySuccess, userCancel); each dialog gives its WebPayCallback exactly one
 * outcome, and a dismiss without one (back key included) reports userCancel.
 */
public class TapPaymentDialogFragment extends DialogFragment {
    private static final String ARG_URL = "url";
    private static final String ARG_WX_AUTHORIZED_DOMAIN_NAME = "wx_authorized_domain_name";
    private static final String ARG_GLOBAL = "global";
    /**
     * Host of WeChat's H5 pay pages; loads of urls on this host go through load, which adds the
     * Referer.
     */
    private static final String WX_PAY_HOST = "wx.tenpay.com";

    /**
     * JavascriptInterface methods are called on a WebView background thread, so report posts
     * through this handler to reach the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebPayCallback webPayCallback;
    /**
     * Touched only on the main thread, by report's posted task and by onDismiss, so no lock is
     * needed.
     */
    private boolean reported = false;
    /**
     * Created in onCreateView; the WebViewClient shows and hides it around each page load.
     */
    private ProgressBar progressBar;

    public interface WebPayCallback {
        void payFail(String message, String result);

        void paySuccess(String result);

        void userCancel(String result);
    }

    public static TapPaymentDialogFragment newInstance(String url, String wxAuthorizedDomainName) {
        // Leaves global false.
        return newInstance(url, wxAuthorizedDomainName, false);
    }

    /**
     * @param global true for the cashier url the server issued for a non-CN order
     */
    public static TapPaymentDialogFragment newInstance(String url, String wxAuthorizedDomainName, boolean global) {
        TapPaymentDialogFragment fragment = new TapPaymentDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        arguments.putString(ARG_WX_AUTHORIZED_DOMAIN_NAME, wxAuthorizedDomainName);
        arguments.putBoolean(ARG_GLOBAL, global);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is created, since setStyle has no effect on a dialog
        // that already exists.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        WebView webView = new WebView(getActivity());
        webView.setId(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes the bridge to page script as TapPayment; only its @JavascriptInterface methods
        // can be called from the page.
        webView.addJavascriptInterface(new CashierJavascriptInterface(), "TapPayment");
        webView.setWebViewClient(new CashierWebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(getActivity());
        progressBar.setId(R.id.progress);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The url is loaded again each time the view is created.
        load(webView, getArguments().getString(ARG_URL));
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Example: the back key closes the cashier before the page reports, so userCancel is sent
        // with an empty result; after paySuccess, report has already set the flag and this stays
        // silent.
        if (!reported) {
            reported = true;
            webPayCallback.userCancel("");
        }
    }

    /**
     * A WeChat H5 pay page is loaded with the authorized domain as Referer, as WeChat requires.
     */
    private void load(WebView webView, String url) {
        String wxAuthorizedDomainName = getArguments().getString(ARG_WX_AUTHORIZED_DOMAIN_NAME);
        // Example: a url on the WeChat pay host, with a domain given, is loaded with that domain
        // as Referer; with an empty domain, or on any other host, the url is loaded plainly.
        if (WX_PAY_HOST.equals(Uri.parse(url).getHost()) && !TextUtils.isEmpty(wxAuthorizedDomainName)) {
            webView.loadUrl(url, Collections.singletonMap("Referer", wxAuthorizedDomainName));
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Runs the outcome on the main thread unless one was reported already, then closes the cashier.
     */
    private void report(final Runnable outcome) {
        // Posted even when the caller is already on the main thread, so the check and the set
        // happen in one main-thread task and the first outcome posted wins.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Later outcomes are dropped, e.g. a payFail that arrives after paySuccess.
                if (reported) {
                    return;
                }
                reported = true;
                outcome.run();
                // The dismiss reaches onDismiss, which finds reported set and sends nothing more.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Keeps http and https navigation inside the WebView, reloads WeChat pay pages through load to
     * add the Referer, and hands every other scheme to an app.
     */
    private class CashierWebViewClient extends WebViewClient {
        /**
         * The WebResourceRequest variant hands its url here on API 24 and later.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Uri uri = Uri.parse(url);
            if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                if (WX_PAY_HOST.equals(uri.getHost())) {
                    // Returns true after loading, so the WebView does not also load the url itself
                    // without the header.
                    load(view, url);
                    return true;
                }
                // false lets the WebView load ordinary web links itself.
                return false;
            }
            // A payment app's link opens that app; with none to take it the payment fails.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // The failure goes through report, so it counts as the single outcome and closes
                // the cashier.
                TapPaymentLogger.e("no app for " + url);
                report(new Runnable() {
                    @Override
                    public void run() {
                        webPayCallback.payFail("No app can open " + url, "");
                    }
                });
            }
            // true in both cases, so the WebView never tries to load a non-web scheme itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at the start of every page load, redirects included.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Page script calls these methods on a background thread; each one only queues its outcome
     * through report.
     */
    private class CashierJavascriptInterface {
        @JavascriptInterface
        public void payFail(final String message, final String result) {
            report(new Runnable() {
                @Override
                public void run() {
                    webPayCallback.payFail(message, result);
                }
            });
        }

        @JavascriptInterface
        public void paySuccess(final String result) {
            report(new Runnable() {
                @Override
                public void run() {
                    webPayCallback.paySuccess(result);
                }
            });
        }

        @JavascriptInterface
        public void userCancel(final String result) {
            report(new Runnable() {
                @Override
                public void run() {
                    webPayCallback.userCancel(result);
                }
            });
        }
    }
}
