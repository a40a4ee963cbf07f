package com.tapsdk.antiaddictionui.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddictionui.widget.AntiToastManager;

/**
 * Turns errors into toast text and shows toasts only on activities; any other context is dropped
 * silently.
 */
public class ToastUtils {

    /**
     * Shows a short toast when the context is a live activity.
     */
    public static void safeToast(Context context, String text) {
        // A null or non-activity context shows nothing; whether the activity is still alive is
        // checked later, in AntiToastManager.
        if (context instanceof Activity) {
            AntiToastManager.instance().show((Activity) context, text, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The server's message of an {@link AntiServerException} when it has one, else the default.
     */
    public static String fetchErrorMessage(Throwable throwable, String defaultMessage) {
        // Example: an AntiServerException with an empty message, or an IOException, both yield
        // defaultMessage.
        if (throwable instanceof AntiServerException && !TextUtils.isEmpty(throwable.getMessage())) {
            return throwable.getMessage();
        }
        return defaultMessage;
    }
}
