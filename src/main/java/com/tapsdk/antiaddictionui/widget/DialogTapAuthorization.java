/*
 * Shows a dialog that asks the user to reuse their TapTap real-name data, then submits it for
 * identity checking, falling back to manual real-name entry on most failures. Agreeing starts a
 * TapTap OAuth request; the token it returns is stored in the static TapTapModel.accessToken, and
 * then the identify info is fetched on the io scheduler. When that info carries a non-empty code,
 * it is uploaded through IdentifyModel, and the resulting state decides among success, under
 * review or a retry toast. identifyInfoResult and isIdentifyInfoResultEnable carry data from the
 * fetch step to the upload step. Both Rx subscriptions are released in onDestroy.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.TapSDKHelper;
import com.tapsdk.antiaddictionui.utils.ToastUtils;
import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.AuthorizeModel;
import com.tds.common.oauth.exception.AuthorizeException;

public class DialogTapAuthorization extends AbsBaseDialogFragment implements View.OnClickListener {

    /**
     * Tag string exposed for callers, for example when adding the fragment; it is not used inside
     * this class.
     */
    public static final String TAG = "DialogTapAuthorization";

    private WebView webContent;

    private WebView webUserRealNameInfo;
    private ImageView ivClose;
    private TextView tvAgreeUseButton;
    private TextView tvDisagreeUseButton;
    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout llUseTapRealNameTips;
    private TextView tvUseTapAuthorizationConfirmButton;

    /**
     * Handle for the in-flight identify-info fetch; fetchTapTapIdentifyInfo uses it to skip a
     * second request while one is still running.
     */
    private Subscription fetchTapTapInfoSubscription;
    /**
     * Handle for the in-flight upload; each new upload cancels the previous one, so only the
     * latest result reaches processIdentifyResult.
     */
    private Subscription identifyFromTapTapSubscription;

    private String clientId;
    private String gameName;
    private String userIdentifier;

    // 是否能够使用 TapTap 直接认证
    private boolean isIdentifyInfoResultEnable = false;

    /**
     * Set only by getInstance and not saved in the arguments Bundle, so an instance built any
     * other way has a null callback; every use below is null-checked.
     */
    private AuthorizationCallback authorizationCallback;
    private final TapTapModel tapTapModel = new TapTapModel();
    private final IdentifyModel identifyModel = new IdentifyModel();

    /**
     * Latest fetch result, kept so the confirm button can upload again without refetching.
     */
    private TapTapIdentifyInfoResult identifyInfoResult;

    /**
     * The three strings travel in the arguments Bundle under keys that handleArgumentsData reads
     * back, so the two methods must keep the same key names.
     */
    public static DialogTapAuthorization getInstance(String clientId, String gameName, String userIdentifier, AuthorizationCallback authorizationCallback) {
        DialogTapAuthorization dialog = new DialogTapAuthorization();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", clientId);
        bundle.putString("game_name", gameName);
        bundle.putString("user_identifier", userIdentifier);
        dialog.setArguments(bundle);
        dialog.authorizationCallback = authorizationCallback;
        return dialog;
    }

    @Override
    public void handleArgumentsData() {
        Bundle bundle = getArguments();
        // Without arguments the three strings stay null; the game name then becomes empty in the
        // prompt text, and null ids are passed on to the network calls.
        if (bundle == null) {
            return;
        }
        clientId = bundle.getString("client_id");
        gameName = bundle.getString("game_name");
        userIdentifier = bundle.getString("user_identifier");
    }

    @Override
    public void initView(View rootView) {
        View titleView = rootView.findViewById(R.id.include_title_bar);
        ivBack = titleView.findViewById(R.id.iv_back);
        tvTitle = titleView.findViewById(R.id.tv_title);
        ivClose = titleView.findViewById(R.id.iv_close);

        llUseTapRealNameTips = rootView.findViewById(R.id.ll_use_tap_real_name_tips);
        webContent = rootView.findViewById(R.id.web_content);

        webUserRealNameInfo = rootView.findViewById(R.id.web_user_real_name_info);
        tvAgreeUseButton = rootView.findViewById(R.id.tv_agree_use_button);
        tvDisagreeUseButton = rootView.findViewById(R.id.tv_disagree_use_button);
        tvUseTapAuthorizationConfirmButton = rootView.findViewById(R.id.tv_use_tap_authorization_confirm_button);

        ivBack.setOnClickListener(this);
        // The close icon is hidden in the shared title bar by default and is turned on explicitly
        // for this dialog.
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(this);
        tvAgreeUseButton.setOnClickListener(this);
        tvDisagreeUseButton.setOnClickListener(this);
        tvUseTapAuthorizationConfirmButton.setOnClickListener(this);

        // If no prompt is configured, the title, HTML body and button labels keep whatever the
        // layout defines.
        Prompt prompt = UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt;
        if (prompt != null) {
            tvTitle.setText(prompt.title);
            String content = prompt.description;
            if (content != null) {
                // The placeholder is replaced with the game name, e.g. "Play #{gameName}# now"
                // with gameName "Foo" becomes "Play Foo now"; a null game name removes the
                // placeholder.
                if (content.contains("#{gameName}#")) {
                    content = content.replace("#{gameName}#", gameName != null ? gameName : "");
                }
            } else {
                content = "";
            }
            // The description is rendered as HTML in a WebView, so a null description loads an
            // empty page rather than failing.
            webContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            tvAgreeUseButton.setText(prompt.positiveButton);
            tvDisagreeUseButton.setText(prompt.negativeButton);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_tap_authorization;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            if (authorizationCallback != null) {
                authorizationCallback.onCloseRealName();
            }
            // Close reports to the callback first and then dismisses; dismissAllowingStateLoss
            // avoids an exception if the host state is already saved.
            dismissAllowingStateLoss();

        } else if (viewId == R.id.iv_back) {
            // Back returns to the initial tips layout without clearing the fetched result or the
            // enable flag.
            showFetchTapTapIdentifyInfoResult(false);

        } else if (viewId == R.id.tv_agree_use_button) {
            authorizeFromTapTapAndFetchTapTapIdentifyInfo();

        } else if (viewId == R.id.tv_disagree_use_button || viewId == R.id.tv_use_tap_authorization_confirm_button) {
            // The confirm button uploads only after a valid fetch has set the flag; in every other
            // case, including the disagree button, the user is sent to manual entry.
            if (viewId == R.id.tv_use_tap_authorization_confirm_button && isIdentifyInfoResultEnable) {
                uploadTapTapAuthorizationInfo();
            } else {
                navigateToManualIdentify();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops pending results from calling back into a destroyed fragment.
        if (fetchTapTapInfoSubscription != null) {
            fetchTapTapInfoSubscription.unsubscribe();
        }
        if (identifyFromTapTapSubscription != null) {
            identifyFromTapTapSubscription.unsubscribe();
        }
    }

    /**
     * Toggles between two layouts: true shows the fetched info page, confirm button and back
     * arrow, and false shows the tips text with the agree and disagree buttons.
     */
    private void showFetchTapTapIdentifyInfoResult(boolean enableAutoAuthorization) {
        if (enableAutoAuthorization) {
            llUseTapRealNameTips.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            webUserRealNameInfo.setVisibility(View.VISIBLE);
            tvAgreeUseButton.setVisibility(View.GONE);
            tvDisagreeUseButton.setVisibility(View.GONE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.VISIBLE);

        } else {
            llUseTapRealNameTips.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            webUserRealNameInfo.setVisibility(View.GONE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.GONE);
            tvAgreeUseButton.setVisibility(View.VISIBLE);
            tvDisagreeUseButton.setVisibility(View.VISIBLE);
        }
    }

    private void processIdentifyResult(IdentifyState identifyState) {
        // A null state closes the dialog without notifying the callback.
        if (identifyState == null) {
            dismissAllowingStateLoss();
            return;
        }
        // State 0 means verified, so the dialog shows a success toast, dismisses and passes the
        // state on. State 1 hands off to the under-review screen. Any other value keeps the dialog
        // open with a "not approved" toast so the user can try again.
        if (identifyState.identifyState == 0) {
            ToastUtils.safeToast(getActivity(), "提交成功");
            dismissAllowingStateLoss();
            if (authorizationCallback != null) {
                authorizationCallback.onRealNameSuccess(identifyState);
            }
        } else if (identifyState.identifyState == 1) {
            dismissAllowingStateLoss();
            if (authorizationCallback != null) {
                authorizationCallback.navigateToUnderReview();
            }
        } else {
            AntiToastManager.instance().show(getActivity(), "认证未通过，请提交真实信息", Toast.LENGTH_SHORT);
        }
    }

    private void authorizeFromTapTapAndFetchTapTapIdentifyInfo() {
        Activity activity = getActivity();
        // Returns silently when the host activity is gone, because the OAuth flow needs a live
        // activity.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        try {
            tapTapModel.getTapIdentifyToken(activity, new AuthorizeModel.AuthorizationCallback() {
                @Override
                public void onCancel() {
                    ToastUtils.safeToast(activity, "授权取消");
                }

                @Override
                public void onError(AuthorizeException e) {
                    ToastUtils.safeToast(activity, "授权失败");
                }

                @Override
                public void onSuccess(AccessToken accessToken) {
                    if (accessToken == null) {
                        ToastUtils.safeToast(activity, "授权失败（未获取授权Token）");
                    } else {
                        // The token is stored statically before the fetch, which presumably reads
                        // it from TapTapModel.
                        TapTapModel.accessToken = accessToken;
                        fetchTapTapIdentifyInfo();
                    }
                }
            });
        } catch (Exception e) {
            // If starting the authorization throws, the user goes straight to manual entry instead
            // of seeing an error.
            navigateToManualIdentify();
        }
    }

    private boolean checkIdentifyInfoValid(TapTapIdentifyInfoResult result) {
        // A result counts as usable only when it is non-null and its code is non-empty, because
        // that code is what the upload sends.
        return result != null && !TextUtils.isEmpty(result.code);
    }

    private void fetchTapTapIdentifyInfo() {
        // Unlike the upload, a running fetch is kept and a repeat request is dropped, so repeated
        // agree taps do not start duplicate requests.
        if (fetchTapTapInfoSubscription != null && !fetchTapTapInfoSubscription.isUnsubscribed()) {
            return;
        }
        fetchTapTapInfoSubscription = tapTapModel.fetchTapTapIdentifyInfo(clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TapTapIdentifyInfoResult>() {
                    @Override
                    public void call(TapTapIdentifyInfoResult result) {
                        // The result is saved even when it is invalid, so a later confirm tap
                        // still reaches uploadTapTapAuthorizationInfo's null check with the latest
                        // value.
                        identifyInfoResult = result;
                        if (checkIdentifyInfoValid(result)) {
                            isIdentifyInfoResultEnable = true;
                            uploadTapTapAuthorizationInfo();
                        } else {
                            navigateToManualIdentify();
                        }
                    }
                },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On a fetch error the flag is cleared, so the confirm button can
                                // no longer trigger an upload.
                                isIdentifyInfoResultEnable = false;
                                navigateToManualIdentify();
                            }
                        }
                );
    }

    private void uploadTapTapAuthorizationInfo() {
        // Guards direct calls from the confirm button before any fetch has succeeded.
        if (identifyInfoResult == null) {
            ToastUtils.safeToast(getActivity(), "用户实名信息异常");
            return;
        }

        // 取消网络请求
        if (identifyFromTapTapSubscription != null && !identifyFromTapTapSubscription.isUnsubscribed()) {
            identifyFromTapTapSubscription.unsubscribe();
        }

        // Sends 1 when TapSDKHelper holds a non-empty stored Tap token JSON string, and 0
        // otherwise.
        int isSaveToken = !TextUtils.isEmpty(TapSDKHelper.getTapTokenJSONStr()) ? 1 : 0;

        identifyFromTapTapSubscription = identifyModel.identifyUserFromTapTap(clientId
                , userIdentifier
                , identifyInfoResult.code
                , isSaveToken
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IdentifyState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Server errors of 500 and above switch to manual entry (e.g. 503
                        // navigates away). Lower server codes such as 400 toast the message that
                        // fetchErrorMessage extracts, or the given fallback text. Non-server
                        // throwables are treated as network failures. In both toast cases the
                        // dialog stays open.
                        if (throwable instanceof AntiServerException && ((AntiServerException) throwable).statusCode >= 500) {
                            // 服务端异常时改为手动实名
                            navigateToManualIdentify();
                        } else {
                            String errMsg;
                            if (throwable instanceof AntiServerException) {
                                errMsg = ToastUtils.fetchErrorMessage(throwable, "认证未通过，请提交真实信息");
                            } else {
                                errMsg = "网络异常，请稍后重试";
                            }
                            ToastUtils.safeToast(getActivity(), errMsg);
                        }
                    }

                    @Override
                    public void onNext(IdentifyState identifyState) {
                        processIdentifyResult(identifyState);
                    }
                });
    }

    /**
     * Common fallback for every failed path: it asks the host to open manual real-name entry, then
     * dismisses, and it runs even when no callback is set.
     */
    private void navigateToManualIdentify() {
        if (authorizationCallback != null) {
            authorizationCallback.navigateToRealName();
        }
        dismissAllowingStateLoss();
    }


    /**
     * Host-side hooks. Each outcome is reported through one of these methods after or around the
     * dialog's dismissal, and the host is expected to show the next screen.
     */
    public interface AuthorizationCallback {
        /**
         * 关闭认证
         */
        void onCloseRealName();

        /**
         * 认证成功
         *
         * @param identifyState
         */
        void onRealNameSuccess(IdentifyState identifyState);

        /**
         * 认证中
         */
        void navigateToUnderReview();

        /**
         * 去实名认证
         */
        void navigateToRealName();

    }
}
