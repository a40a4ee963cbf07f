// Stand-in for the TapTap app and its sign-in page: an authorization stays pending until the run or a test
// accepts, cancels or fails it. Nothing is accepted on its own and no token exists before an accept.
package com.taptap.signin;

import android.app.Activity;

import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.AuthorizeModel;
import com.tds.common.oauth.exception.AuthorizeException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one pending authorization and the tokens it has issued, looked up by kid or access token.
 */
public final class TapTapSignIn {

    /**
     * A TapTap account signed in through an accepted authorization, with the token issued for it.
     */
    public static final class Account {
        public final String openId;
        public final String name;
        public final String avatar;
        public final AccessToken token;

        Account(String openId, String name, String avatar, AccessToken token) {
            this.openId = openId;
            this.name = name;
            this.avatar = avatar;
            this.token = token;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> accountsByKid = new HashMap<>();
    private static final Map<String, Account> accountsByAccessToken = new HashMap<>();
    private static AuthorizeModel.AuthorizationCallback pending;

    private TapTapSignIn() {
    }

    /**
     * Opens the sign-in page: the request waits for acceptPending, cancelPending or failPending.
     * A request still pending is cancelled by the new one.
     */
    public static void authorize(Activity activity, String[] scopes, AuthorizeModel.AuthorizationCallback callback) {
        AuthorizeModel.AuthorizationCallback previous = take();
        synchronized (TapTapSignIn.class) {
            pending = callback;
        }
        if (previous != null) {
            previous.onCancel();
        }
    }

    /**
     * The player signs in as this account: a new MAC token is issued and handed to the pending request.
     *
     * @return false when no request is pending
     */
    public static boolean acceptPending(String openId, String name, String avatar) {
        AuthorizeModel.AuthorizationCallback callback = take();
        if (callback == null) {
            return false;
        }
        AccessToken token = new AccessToken(randomHex(20));
        token.kid = randomHex(16);
        token.macKey = randomHex(20);
        token.tokenType = "mac";
        token.macAlgorithm = "hmac-sha-1";
        Account account = new Account(openId, name, avatar, token);
        synchronized (TapTapSignIn.class) {
            accountsByKid.put(token.kid, account);
            accountsByAccessToken.put(token.accessToken, account);
        }
        callback.onSuccess(token);
        return true;
    }

    /**
     * The player closes the sign-in page.
     *
     * @return false when no request is pending
     */
    public static boolean cancelPending() {
        AuthorizeModel.AuthorizationCallback callback = take();
        if (callback == null) {
            return false;
        }
        callback.onCancel();
        return true;
    }

    /**
     * The sign-in fails with this message.
     *
     * @return false when no request is pending
     */
    public static boolean failPending(String message) {
        AuthorizeModel.AuthorizationCallback callback = take();
        if (callback == null) {
            return false;
        }
        callback.onError(new AuthorizeException(message));
        return true;
    }

    /**
     * The account whose issued token has this kid, or null.
     */
    public static synchronized Account findByKid(String kid) {
        return kid == null ? null : accountsByKid.get(kid);
    }

    /**
     * The account whose issued token has this access token, or null.
     */
    public static synchronized Account findByAccessToken(String accessToken) {
        return accessToken == null ? null : accountsByAccessToken.get(accessToken);
    }

    private static synchronized AuthorizeModel.AuthorizationCallback take() {
        AuthorizeModel.AuthorizationCallback callback = pending;
        pending = null;
        return callback;
    }

    private static String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        StringBuilder builder = new StringBuilder();
        for (byte b : value) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
