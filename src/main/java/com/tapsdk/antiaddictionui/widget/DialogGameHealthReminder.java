/*
 * getInstance packs the type and texts into the arguments and keeps the callback in a field;
 * handleArgumentsData reads them back. initView fills each view from its own text or, when that
 * text is empty, from the defaults that defaultTexts picks by type. A click dismisses first and
 * then tells the callback which button was pressed.
 */
package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.antiaddictionui.R;

/**
 * A reminder with a title, a text, a positive button and an optional negative one. An empty text
 * shows the type's default; without a negative text the negative button is gone.
 */
public class DialogGameHealthReminder extends AbsBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogGameHealthReminder";

    /**
     * These select the default texts in defaultTexts; TYPE_LOGIN_FAILED and any unknown value
     * share its default branch.
     */
    public static final int TYPE_TIME_LIMIT = 1001;
    public static final int TYPE_UNDER_REVIEW = 1002;
    public static final int TYPE_PAY_LIMIT = 1003;
    public static final int TYPE_LOGIN_FAILED = 1004;

    private int type;
    private String title;
    private String content;
    private String positive;
    private String negative;

    /**
     * Not stored in the arguments, so it is lost when the system recreates the fragment; onClick
     * then only dismisses.
     */
    private Callback callback;

    /**
     * @param callback may be null when the buttons only close the reminder
     */
    public static DialogGameHealthReminder getInstance(int type, String title, String content, String positive, String negative, Callback callback) {
        DialogGameHealthReminder dialog = new DialogGameHealthReminder();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);
        dialog.setArguments(bundle);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void handleArgumentsData() {
        Bundle bundle = getArguments();
        // A missing type reads as 0 and so gets the login-failed defaults.
        type = bundle.getInt("type");
        title = bundle.getString("title");
        content = bundle.getString("content");
        positive = bundle.getString("positive");
        negative = bundle.getString("negative");
    }

    @Override
    public void initView(View rootView) {
        int[] defaults = defaultTexts();
        setText(rootView, R.id.tv_reminder_title, title, defaults[0]);
        setText(rootView, R.id.tv_reminder_content, content, defaults[1]);
        // Only the positive button and, when it has text, the negative button get this listener.
        setText(rootView, R.id.tv_reminder_positive, positive, defaults[2]).setOnClickListener(this);
        TextView tvNegative = rootView.findViewById(R.id.tv_reminder_negative);
        // Unlike the other texts, the negative text has no default: null or empty hides the
        // button.
        if (TextUtils.isEmpty(negative)) {
            tvNegative.setVisibility(View.GONE);
        } else {
            tvNegative.setText(negative);
            tvNegative.setOnClickListener(this);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_health_reminder;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the reminder is gone whatever the callback does.
        dismissAllowingStateLoss();
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.tv_reminder_positive) {
            callback.confirmNotice();
        } else {
            callback.switchAccount();
        }
    }

    /**
     * Returns the view so initView can chain a listener onto it. Example: a null content with type
     * TYPE_PAY_LIMIT shows antiaddictionui_pay_limit_content.
     */
    private TextView setText(View rootView, int viewId, String text, int defaultText) {
        TextView textView = rootView.findViewById(viewId);
        if (TextUtils.isEmpty(text)) {
            textView.setText(defaultText);
        } else {
            textView.setText(text);
        }
        return textView;
    }

    /**
     * Title, text and positive button of this type.
     */
    private int[] defaultTexts() {
        // Each array holds title, text and positive button, matching defaults[0..2] in initView.
        // Only the default branch uses antiaddictionui_retry for the button.
        switch (type) {
            case TYPE_TIME_LIMIT:
                return new int[]{R.string.antiaddictionui_time_limit_title, R.string.antiaddictionui_time_limit_content, R.string.antiaddictionui_confirm};
            case TYPE_UNDER_REVIEW:
                return new int[]{R.string.antiaddictionui_under_review_title, R.string.antiaddictionui_under_review_content, R.string.antiaddictionui_confirm};
            case TYPE_PAY_LIMIT:
                return new int[]{R.string.antiaddictionui_pay_limit_title, R.string.antiaddictionui_pay_limit_content, R.string.antiaddictionui_confirm};
            default:
                return new int[]{R.string.antiaddictionui_login_failed_title, R.string.antiaddictionui_login_failed_content, R.string.antiaddictionui_retry};
        }
    }

    /**
     * The positive button calls {@link #confirmNotice()}, the negative one {@link #switchAccount()}.
     */
    public interface Callback {
        void confirmNotice();

        /**
         * This dialog never calls these two methods; their default bodies let implementers skip
         * them.
         */
        default void enterGame() {
        }

        default void navigateToRealName() {
        }

        /**
         * The negative button, shown as "switch account" on the time-limit reminder.
         */
        default void switchAccount() {
        }
    }
}
