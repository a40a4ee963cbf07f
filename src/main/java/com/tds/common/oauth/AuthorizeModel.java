/*
 * Starts a TapTap sign-in from an activity and reports its outcome through AuthorizationCallback,
 * whose three methods cover a token, a cancel and an error; the work itself is handed to
 * TapTapSignIn.
 */
package com.tds.common.oauth;

import android.app.Activity;

import com.taptap.signin.TapTapSignIn;
import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.exception.AuthorizeException;

/**
 * TapTap authorization: asks the TapTap app to sign the player in and hands back its access token.
 */
public class AuthorizeModel {

    /**
     * The outcome of one authorization: a token, a cancel by the player, or an error.
     */
    public interface AuthorizationCallback {
        void onSuccess(AccessToken accessToken);

        void onCancel();

        void onError(AuthorizeException e);
    }

    /**
     * Starts an authorization with the TapTap app. permissions null means the default scope.
     */
    public static void authorize(Activity activity, String[] permissions, AuthorizationCallback callback) {
        // The callback is passed straight through, so which of its methods runs, and when, is
        // decided by TapTapSignIn.
        TapTapSignIn.authorize(activity, permissions, callback);
    }
}
