/*
 * getInstance puts the ids in the arguments and the callback in a field, and handleArgumentsData
 * reads them back. initView wires the close and submit buttons. A submit runs identifyUserManually
 * on an IO thread and handles its result on the main thread. identifySubscription is the shared
 * state: it blocks a second submit while one is pending and is cancelled in onDestroy. Results
 * reach the opener through DialogTapAuthorization.AuthorizationCallback.
 */
package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ToastUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The in-SDK real-name form: name and ID number go to the anti-addiction server. Verified or under
 * review closes the form; otherwise it stays open for another try.
 */
public class DialogAuthIdentifier extends AbsBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogAuthIdentifier";

    private EditText etRealName;
    private EditText etIdCard;

    private String clientId;
    private String userIdentifier;
    private boolean hasAuthRecord;

    /**
     * Not stored in the arguments, so it is null after the system recreates the fragment; every
     * use checks for null.
     */
    private DialogTapAuthorization.AuthorizationCallback authorizationCallback;
    private final IdentifyModel identifyModel = new IdentifyModel();
    /**
     * The pending or last identify request; null until the first submit.
     */
    private Subscription identifySubscription;

    /**
     * @param hasAuthRecord whether the user submitted before; picks the hint
     */
    public static DialogAuthIdentifier getInstance(String clientId, String userIdentifier, boolean hasAuthRecord, DialogTapAuthorization.AuthorizationCallback authorizationCallback) {
        DialogAuthIdentifier dialog = new DialogAuthIdentifier();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", clientId);
        bundle.putString("user_identifier", userIdentifier);
        bundle.putBoolean("has_auth_record", hasAuthRecord);
        dialog.setArguments(bundle);
        dialog.authorizationCallback = authorizationCallback;
        return dialog;
    }

    @Override
    public void handleArgumentsData() {
        Bundle bundle = getArguments();
        clientId = bundle.getString("client_id");
        userIdentifier = bundle.getString("user_identifier");
        hasAuthRecord = bundle.getBoolean("has_auth_record");
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_identify_hint)).setText(hasAuthRecord
                ? R.string.antiaddictionui_identify_hint_again : R.string.antiaddictionui_identify_hint_first);
        etRealName = rootView.findViewById(R.id.et_real_name);
        etIdCard = rootView.findViewById(R.id.et_id_card);
        rootView.findViewById(R.id.tv_submit_button).setOnClickListener(this);
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_auth_identifier;
    }

    @Override
    public void onClick(View v) {
        // The close button reports onCloseRealName and dismisses even while a request is pending;
        // onDestroy then cancels that request.
        if (v.getId() == R.id.iv_close) {
            if (authorizationCallback != null) {
                authorizationCallback.onCloseRealName();
            }
            dismissAllowingStateLoss();
        } else if (identifySubscription == null || identifySubscription.isUnsubscribed()) {
            submit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a late result from toasting or dismissing a destroyed fragment.
        if (identifySubscription != null) {
            identifySubscription.unsubscribe();
        }
    }

    private void submit() {
        // Both fields are trimmed, so leading and trailing spaces are not sent. Empty fields go
        // out as empty strings, with no local check.
        identifySubscription = identifyModel.identifyUserManually(clientId, userIdentifier,
                etRealName.getText().toString().trim(), etIdCard.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IdentifyState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An AntiServerException shows the server's message, or the
                        // identify-failed text when that message is empty. Any other error, such
                        // as a timeout, shows the network-error text. safeToast drops the toast
                        // once getActivity() returns null.
                        ToastUtils.safeToast(getActivity(), throwable instanceof AntiServerException
                                ? ToastUtils.fetchErrorMessage(throwable, getString(R.string.antiaddictionui_identify_failed))
                                : getString(R.string.antiaddictionui_network_error));
                    }

                    @Override
                    public void onNext(IdentifyState identifyState) {
                        // 0 means verified: toast, dismiss, then report the returned state to the
                        // opener.
                        if (identifyState.identifyState == 0) {
                            ToastUtils.safeToast(getActivity(), getString(R.string.antiaddictionui_submit_success));
                            dismissAllowingStateLoss();
                            if (authorizationCallback != null) {
                                authorizationCallback.onRealNameSuccess(identifyState);
                            }
                        } else if (identifyState.identifyState == 1) {
                            // 1 means under review: the form closes without a toast and the opener
                            // is told through navigateToUnderReview.
                            dismissAllowingStateLoss();
                            if (authorizationCallback != null) {
                                authorizationCallback.navigateToUnderReview();
                            }
                        } else {
                            // Any other state, for example 2, keeps the form open for another try.
                            ToastUtils.safeToast(getActivity(), getString(R.string.antiaddictionui_identify_failed));
                        }
                    }
                });
    }
}
