/*
 * Builds a confirm dialog whose texts and close-icon flag travel in the fragment arguments, while
 * the click handler is kept in a plain field. onCreateView fills the layout from the arguments and
 * gives one listener to both buttons and the close icon. The listener chooses by view id and
 * dismisses the window after every click.
 */
package com.tapsdk.moment.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.moment.R;

/**
 * A confirm window with a title, a text and two buttons; a button calls the click stub and then
 * closes the window.
 */
public class Alert extends DialogFragment {

    /**
     * The tag under which callers show this dialog.
     */
    public static final String TAG = "TapMomentAlert";

    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_SHOW_CLOSE = "show_close";

    /**
     * Set only by newInstance; the buttons call it from their click listener.
     */
    private ClickStub clickStub;

    /**
     * With showClose a close icon is shown too; it closes the window without calling the stub.
     */
    public static Alert newInstance(String title, String content, String positive, String negative,
                                    boolean showClose, ClickStub clickStub) {
        Alert alert = new Alert();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_CONTENT, content);
        arguments.putString(KEY_POSITIVE, positive);
        arguments.putString(KEY_NEGATIVE, negative);
        arguments.putBoolean(KEY_SHOW_CLOSE, showClose);
        alert.setArguments(arguments);
        // No title bar; theme 0 leaves the default dialog theme for that style.
        alert.setStyle(STYLE_NO_TITLE, 0);
        alert.clickStub = clickStub;
        return alert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ttos_moment_dialog_alert, container, false);
        Bundle arguments = getArguments();
        ((TextView) root.findViewById(R.id.tv_alert_title)).setText(arguments.getString(KEY_TITLE));
        ((TextView) root.findViewById(R.id.tv_alert_content)).setText(arguments.getString(KEY_CONTENT));
        ((TextView) root.findViewById(R.id.tv_positive)).setText(arguments.getString(KEY_POSITIVE));
        ((TextView) root.findViewById(R.id.tv_negative)).setText(arguments.getString(KEY_NEGATIVE));
        // GONE rather than INVISIBLE, so a hidden close icon takes no room in the layout.
        root.findViewById(R.id.iv_alert_close).setVisibility(arguments.getBoolean(KEY_SHOW_CLOSE) ? View.VISIBLE : View.GONE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon matches neither id, so a click on it only dismisses.
                if (v.getId() == R.id.tv_positive) {
                    clickStub.onPositive();
                } else if (v.getId() == R.id.tv_negative) {
                    clickStub.onNegative();
                }
                // Every click on any of the three views ends here; the state-loss variant still
                // closes the window if the activity has already saved its state.
                dismissAllowingStateLoss();
            }
        };
        // One shared listener; it tells the views apart by id.
        for (int id : new int[]{R.id.tv_positive, R.id.tv_negative, R.id.iv_alert_close}) {
            root.findViewById(id).setOnClickListener(onClickListener);
        }
        return root;
    }

    /**
     * Overridden by the caller; the default does nothing.
     */
    public static class ClickStub {
        public void onPositive() {
        }

        public void onNegative() {
        }
    }
}
