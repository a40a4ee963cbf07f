/*
 * Hosts a full-screen support web page inside a dialog and connects it to the device through a
 * JavaScript bridge. The page URL comes from the "url" argument and is loaded once the dialog
 * window has been laid out. Bridge handlers and a Handler subclass switch the close button and
 * loading animation on and off. The page can also open links in an external browser and read
 * device details as JSON. Two more jobs are covered: a file chooser guarded by a storage
 * permission, and a network panel that reloads the page once connectivity returns, either through
 * a broadcast receiver or the retry button.
 */
package com.tds.tapsupport.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.moment.AndroidBug5497Workaround;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.notch.NotchTools;
import com.tds.common.permission.PermissionConfig;
import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.UIUtils;
import com.tds.tapsupport.R;
import com.tds.tapsupport.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that owns the support web view; it also handles clicks for the close and retry
 * buttons.
 */
public class SupportDialog extends DialogFragment implements View.OnClickListener {

    /**
     * request to choose files
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * load status
     */
    private static final int HIDE_CLOSE = 16;
    /**
     * Message codes sent to SupportHandler and matched against msg.what in handleMessage.
     */
    private static final int SHOW_CLOSE = 17;
    private static final int HIDE_LOADING = 20;
    private static final int SHOW_LOADING = 21;
    /**
     * root layout
     */
    private FrameLayout root;
    /**
     * file chooser is being requested
     */
    private boolean isRequestFile = false;
    /**
     * dialog url
     */
    private String originUrl;
    /**
     * javascript bridge webview
     */
    private JavaScriptBridgeWebView mWebView;
    /**
     * file chooser callback of Android above L
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * close button
     */
    private ImageButton closeButton;
    /**
     * show or hide view
     */
    private SupportHandler handler;
    /**
     * network error layout
     */
    private RelativeLayout networkErrorContainer;
    /**
     * Widgets of the network panel; switchLoadingState swaps them between the loading look and the
     * error-with-retry look.
     */
    private TextView tv_network_tip;
    private Button retryButton;
    private ImageView iv_network_state, iv_show_loading;
    /**
     * show loading view
     */
    private TTMGifView loadingView;
    /**
     * network status receiver
     */
    private NetworkReceiver networkReceiver;
    /**
     * device is notch or not
     */
    private boolean isNotch;

    /**
     * Builds the JSON that the page receives through "getDeviceInfo" and "deviceStatusDidChange".
     * Values come from Build, the current configuration, the isNotch flag and the
     * Utils/DeviceUtils helpers. If any put throws, the exception is logged and the literal "{}"
     * is returned instead.
     */
    private String deviceInfo2Json() {
        String deviceInfo = "{}";
        try {
            JSONObject tapSupportInfo = new JSONObject();
            tapSupportInfo.put("SV", Build.VERSION.RELEASE);
            tapSupportInfo.put("UUID", GUIDHelper.INSTANCE.getUID());
            tapSupportInfo.put("MOBILE_TYPE", Utils.getNetworkStateString(getActivity()));
            tapSupportInfo.put("HARDWARE", Utils.getHardware());
            tapSupportInfo.put("RAM", DeviceUtils.getDeviceTotalRam(getActivity()));
            tapSupportInfo.put("ROM", DeviceUtils.getDeviceTotalRom(getActivity()));
            tapSupportInfo.put("SR", Utils.getScreenResolution(getActivity()));
            tapSupportInfo.put("PLT", "Android");
            tapSupportInfo.put("MANUFACTURER", Build.MANUFACTURER);
            tapSupportInfo.put("MODEL", Build.MODEL);
            // Sends SDK_INT as a decimal string under this key, while "SV" carries the release
            // name.
            tapSupportInfo.put("VERSION_RELEASE", String.format(Locale.getDefault(), "%d", Build.VERSION.SDK_INT));
            Configuration mConfiguration = this.getResources().getConfiguration();
            int orientation = mConfiguration.orientation;
            tapSupportInfo.put("ORIENTATION", orientation);
            tapSupportInfo.put("NOTCH", isNotch);
            tapSupportInfo.put("VERSION_CODE", 31605001);
            tapSupportInfo.put("NETWORK_TYPE", Utils.getNetworkState(getActivity()));
            tapSupportInfo.put("SDK_LANG", LocalizeManager.getPreferredLanguageString());
            // Only reached when every put succeeded, so the page never gets a partial object.
            deviceInfo = tapSupportInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * change close button position when screen orientation changes
     *
     * @param orientation screen orientation
     */
    private void handleCloseButtonPosition(int orientation) {
        // Needs the activity to turn dp into px; without one the button keeps its current margins.
        if (getActivity() == null) {
            return;
        }
        // The cast assumes the close button's parent uses margin-capable layout params.
        ViewGroup.MarginLayoutParams buttonMarginParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        switch (orientation) {
            // Any other orientation leaves the layout params untouched.
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait on a notched screen pushes the button 40dp down, clear of the cutout.
                // Without a notch it sits at the top edge.
                if (isNotch) {
                    buttonMarginParams.topMargin = Utils.dip2px(getActivity(), 40);
                } else {
                    buttonMarginParams.topMargin = 0;
                }
                buttonMarginParams.setMarginEnd(0);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape the cutout is on the side, so the button moves 40dp in from the end
                // edge and its top margin resets.
                buttonMarginParams.setMarginEnd(Utils.dip2px(getActivity(), 40));
                buttonMarginParams.topMargin = 0;
                break;
            default:
                return;
        }
        // Only reached for portrait or landscape, after the margins have been changed.
        closeButton.setLayoutParams(buttonMarginParams);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Lets the page start media without a tap. JavaScript must be enabled for the bridge
        // handlers below to work.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page calls this once it has loaded. It hides the loading animation through the
        // handler and removes the network error panel if it is showing.
        mWebView.registerHandler("loadComplete", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(HIDE_LOADING));
                }
                if (networkErrorContainer.getVisibility() == View.VISIBLE) {
                    networkErrorContainer.setVisibility(View.GONE);
                }
            }
        });
        // Shows the close button by sending a message, so the change happens on the handler's
        // thread.
        mWebView.registerHandler("showCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_CLOSE));
                }
            }
        });
        // Expects a JSONObject with an integer "duration" in milliseconds. Any other data type is
        // ignored. A missing key throws JSONException, which is logged and leaves the button as it
        // was.
        mWebView.registerHandler("hideCloseButton", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                if (data instanceof JSONObject && handler != null) {
                    try {
                        JSONObject dataJson = (JSONObject) data;
                        final int duration = dataJson.getInt("duration");

                        // Posting with zero delay runs the block later on the handler's thread,
                        // after the bridge callback has returned.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Drops all pending messages and runnables first, so a second call
                                // restarts the timer. For duration 3000 the button hides now and
                                // reappears 3000 ms later, whatever earlier calls had queued.
                                handler.removeCallbacksAndMessages(null);
                                handler.sendMessage(handler.obtainMessage(HIDE_CLOSE));
                                handler.sendMessageDelayed(handler.obtainMessage(SHOW_CLOSE), duration);
                            }
                        }, 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The page passes the target URL as a URL-safe Base64 string. Non-string data, bad Base64
        // or no matching activity all throw, and the exception is logged.
        mWebView.registerHandler("openBrowser", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                try {
                    String param = (String) data;
                    // The decoded bytes use the platform default charset. An empty result opens
                    // nothing.
                    String url = new String(Base64.decode(param, Base64.URL_SAFE));
                    if (url.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector leaves only the action, category and
                        // data to decide which app handles the link.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Answers through the bridge callback with a freshly built JSON string each time.
        mWebView.registerHandler("getDeviceInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                callback.onResult(deviceInfo2Json());
            }
        });

        // Always returns false, so key events still reach the web view's own handling.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Deals with pop-up windows, full-screen video and file inputs coming from the page.
        mWebView.setWebChromeClient(new WebChromeClient() {

            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Gives the page a throwaway WebView whose first navigation is handed to an
                // external browser and never loaded in place. The new view is passed back through
                // the WebViewTransport carried in resultMsg.
                WebView newView = new WebView(view.getContext());
                newView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    }
                });
                // resultMsg.obj must hold the transport; sending the message completes creation of
                // the window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();
                return true;
            }

            /*
             *
             * 全屏视频的显示和隐藏，H5全屏播放等
             */
            @Override
            public void onHideCustomView() {

                // Nothing to undo if no full-screen view is showing.
                if (mCustomView == null) {
                    return;
                }
                // Takes the video view off the root, brings the web view back and tells WebView
                // the custom view is gone.
                root.removeView(mCustomView);
                mWebView.setVisibility(View.VISIBLE);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                super.onHideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // If a custom view is already shown, the new one is refused at once through its
                // own callback.
                super.onShowCustomView(view, callback);
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The full-screen view covers the root while the web view is hidden. isShowing
                // reports false while the web view is hidden.
                mCustomView = view;
                root.addView(mCustomView);
                mWebView.setVisibility(View.GONE);
                mCustomView.setVisibility(View.VISIBLE);
                mCustomView.bringToFront();
                mCustomViewCallback = callback;
            }

            // Keeps the callback and returns true, which commits this class to calling
            // onReceiveValue later. That happens either in onActivityResultAboveL or on the
            // permission-denied branch.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity(fileChooserParams.getAcceptTypes());
                return true;
            }
        });
    }

    /**
     * after file chooser back
     *
     * @param requestCode {@link Activity#onActivityResult(int, int, Intent)}
     * @param resultCode  {@link Activity#onActivityResult(int, int, Intent)}
     * @param intent      {@link Activity#onActivityResult(int, int, Intent)}
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Ignores results for other request codes, and results when no chooser callback is
        // waiting.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select result fills one Uri per ClipData item. For example, three picked
                // files with no data string give an array of length 3.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also has a data string, that single Uri replaces the ClipData
                // array.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }

            }
        }
        // Cancelled results pass null, which tells WebView the selection was aborted. The field is
        // cleared so a stale callback is never invoked again.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * create file chooser
     *
     * @param acceptTypes choose file types
     */
    private void openImageChooserActivity(String[] acceptTypes) {

        // Captured as final so the permission callback can read it.
        final String[] types = acceptTypes;

        PermissionConfig permissionConfigCustom = new PermissionConfig(UIUtils.getLocalizedString(getActivity(), R.string.support_permission_intent_title),
                UIUtils.getLocalizedString(getActivity(), R.string.support_permission_intent_reason),
                UIUtils.getLocalizedString(getActivity(), R.string.support_permission_intent_confirm),
                UIUtils.getLocalizedString(getActivity(), R.string.support_permission_tip_title),
                UIUtils.getLocalizedString(getActivity(), R.string.support_permission_tip_reason),
                UIUtils.getLocalizedString(getActivity(), R.string.support_dialog_cancel),
                UIUtils.getLocalizedString(getActivity(), R.string.support_permission_tip_confirm));

        // Asks for READ_EXTERNAL_STORAGE with localized rationale and settings texts, and opens
        // the picker only when the permission is granted.
        TdsPermission.with(this).forwardSetting(permissionConfigCustom).permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestPermissionCallback() {
                    @Override
                    public void onResult(boolean isAllGranted, List<String> granted, List<String> denied) {
                        if (isAllGranted) {
                            Intent intentAccept = new Intent(Intent.ACTION_GET_CONTENT);
                            intentAccept.addCategory(Intent.CATEGORY_OPENABLE);
                            String mimetype = "*/*";
                            if (types != null && types.length > 0) {
                                if (types[0] == null || types[0].length() == 0) {
                                    intentAccept.setType(mimetype);
                                } else {
                                    mimetype = types[0];
                                    intentAccept.setType(mimetype);
                                }
                            } else {
                                mimetype = "image/*";
                                intentAccept.setType(mimetype);
                            }
                            // Wraps the GET_CONTENT intent in a system chooser. The result comes
                            // back to onActivityResult under FILE_CHOOSER_RESULT_CODE.
                            Intent intentSourceSelection = Intent.createChooser(intentAccept, "Image Chooser");
                            startActivityForResult(intentSourceSelection, FILE_CHOOSER_RESULT_CODE);
                            // Marks the request as in progress; isShowing and
                            // setAfterResultCallBack read this flag until onActivityResult clears
                            // it.
                            isRequestFile = true;
                        } else {
                            // On denial the page's pending file input is completed with null so it
                            // is not left waiting.
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            }
                        }
                    }
                });
    }


    /*
     * Set dialog to Full Screen
     */
    private void setFullScreen() {
        // Called from onStart; without a dialog or window there is nothing to configure.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Goes full screen with a transparent background and a window that fills the screen in
        // both directions.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // From API 28 content may extend into the short-edge cutout, and the layout flags let it
        // run behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.setAttributes(layoutParams);
        // Immersive flags hide both the status and navigation bars; a swipe from the edge brings
        // them back.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * switch loading view state between loading state and error state
     *
     * @param state true for loading
     */
    private void switchLoadingState(boolean state) {
        if (!state) {
            iv_show_loading.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            tv_network_tip.setText(R.string.support_network_error_retry);
            iv_network_state.setImageResource(R.drawable.support_network_error_retry);
        } else {
            iv_show_loading.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            tv_network_tip.setText(R.string.support_loading);
            iv_network_state.setImageResource(R.drawable.support_network_loading);
        }
    }

    /**
     * back last page in inner webview
     */
    public boolean back() {
        // Returns true when a page in the web view history was popped, so the back key was used.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * check dialog is showing or not
     *
     * @return true for showing
     */
    public boolean isShowing() {
        // Reports false while the file chooser is open or while a full-screen custom view has
        // hidden the web view.
        return getDialog() != null && getDialog().isShowing()
                && !isRequestFile && mWebView != null && mWebView.getVisibility() == View.VISIBLE;
    }

    /**
     * One-shot listener, set only while a file request is in progress and run on the next activity
     * result.
     */
    private AfterResultCallBack afterResultCallBack;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result ends the file request, whatever its request code.
        isRequestFile = false;
        // The listener runs once, then is cleared.
        if (afterResultCallBack != null) {
            afterResultCallBack.onBack();
            afterResultCallBack = null;
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button dismisses the dialog. Retry first shows the loading look.
        if (id == R.id.ib_support_loading_close) {
            dismiss();
        } else if (id == R.id.bt_support_network_retry) {
            switchLoadingState(true);
            // With a connection the panel is hidden and the page reloaded. Without one the loading
            // look stays 3000 ms, then the error look returns.
            if (Utils.getNetworkState(getDialog().getOwnerActivity()) > 0) {
                networkErrorContainer.setVisibility(View.GONE);
                mWebView.reload();
            } else {
                networkErrorContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchLoadingState(false);
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Moves the close button for the new orientation and pushes refreshed device info to the
        // page.
        handleCloseButtonPosition(newConfig.orientation);
        mWebView.callHandler("deviceStatusDidChange", deviceInfo2Json());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page URL comes from the "url" argument; without arguments originUrl stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            originUrl = arguments.getString("url");
        }

        if (getActivity() != null) {
            if (networkReceiver == null) {
                networkReceiver = new NetworkReceiver();
            }
            // The receiver is registered here and unregistered in onDestroyView, tying it to the
            // view's lifetime.
            getActivity().registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_support, container, false);
        }
        // Without an activity no view is created, and onViewCreated is not called.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null && networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so the window flags are set before the base class shows the
        // dialog.
        setFullScreen();
        super.onStart();
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on key release. When back returns false because the web view has
                    // no history, the dialog's default back handling runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return back();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The handler holds only a weak reference to this fragment.
        handler = new SupportHandler(this);

        mWebView = view.findViewById(R.id.webview_support);
        root = view.findViewById(R.id.fl_support_root);
        closeButton = view.findViewById(R.id.ib_support_loading_close);
        loadingView = view.findViewById(R.id.gv_support_loading);

        closeButton.setOnClickListener(this);

        networkErrorContainer = view.findViewById(R.id.rl_support_network_container);
        tv_network_tip = view.findViewById(R.id.tv_support_network_tip);
        iv_network_state = view.findViewById(R.id.iv_support_network_error);
        iv_show_loading = view.findViewById(R.id.iv_support_show_loading);

        retryButton = view.findViewById(R.id.bt_support_network_retry);
        retryButton.setOnClickListener(this);

        AndroidBug5497Workaround.assistActivity(root);

        initWebView();

        // Posting to the activity's decor view defers the notch check and page load until after
        // the current layout pass.
        final View decorView = activity.getWindow().getDecorView();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        decorView.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the post runs; in that case nothing
                // happens.
                if (isAdded()) {
                    // Defaults to true, and is replaced by the real check only when the dialog
                    // window exists.
                    isNotch = true;
                    // check screen is notch or not
                    if (getDialog() != null && getDialog().getWindow() != null) {
                        isNotch = NotchTools.getFullScreenTools().isNotchScreen(getDialog().getWindow());
                    }
                    handleCloseButtonPosition(getResources().getConfiguration().orientation);
                    // The page loads even when offline, but in that case the network error panel
                    // is shown over it.
                    mWebView.loadUrl(originUrl);
                    if (Utils.getNetworkState(activity) > 0) {
                        networkErrorContainer.setVisibility(View.GONE);
                    } else {
                        networkErrorContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        loadingView.setMovieResource(R.drawable.tds_support_loading);
        // When the page closes its window, the dialog is dismissed.
        mWebView.setJavascriptCloseWindowListener(new JavaScriptBridgeWebView.JavascriptCloseWindowListener() {
            @Override
            public boolean onClose() {
                dismiss();
                return false;
            }
        });
    }

    /**
     * Ignored unless a file request is in progress, so the listener is tied to that request's
     * result.
     */
    public void setAfterResultCallBack(AfterResultCallBack afterResultCallBack) {
        if (isRequestFile) {
            this.afterResultCallBack = afterResultCallBack;
        }
    }

    /**
     * called once a result comes back while a file was requested
     */
    public interface AfterResultCallBack {
        void onBack();
    }

    /**
     * show or hide ui
     */
    private static class SupportHandler extends Handler {

        /**
         * Messages that arrive after the fragment has been collected find null and do nothing.
         */
        private final WeakReference<SupportDialog> mFragmentWeRef;

        SupportHandler(SupportDialog f) {
            mFragmentWeRef = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case toggles visibility only; INVISIBLE keeps the view's space in the layout.
            SupportDialog dialog = mFragmentWeRef.get();
            switch (msg.what) {
                case HIDE_CLOSE:
                    if (dialog != null) {
                        dialog.closeButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_CLOSE:
                    if (dialog != null) {
                        dialog.closeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_LOADING:
                    if (dialog != null) {
                        dialog.loadingView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOW_LOADING:
                    if (dialog != null) {
                        dialog.loadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * network status change receiver
     */
    class NetworkReceiver extends BroadcastReceiver {

        /**
         * Fires on every connectivity broadcast. Only a connected state triggers a reload and
         * hides the error panel; losing the connection changes nothing here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.getNetworkState(context) > 0) {
                if (mWebView != null) {
                    mWebView.reload();
                }
                if (networkErrorContainer.getVisibility() == View.VISIBLE) {
                    networkErrorContainer.setVisibility(View.GONE);
                }
            }
        }
    }
}
