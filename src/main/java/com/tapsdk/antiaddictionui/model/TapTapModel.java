/*
 * Two steps get the real-name code: getTapIdentifyToken asks the player, through AuthorizeModel,
 * for the "identity" scope, and fetchTapTapIdentifyInfo then sends a signed request for the code.
 * The static accessToken links the two steps. This class never assigns it, so a caller must store
 * the authorization's token there before fetching. The two sandbox checks always answer false.
 */
package com.tapsdk.antiaddictionui.model;

import android.app.Activity;

import com.tapsdk.antiaddiction.skynet.AntiAddictionHttp;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tds.common.entities.AccessToken;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.oauth.AuthorizeModel;

import java.util.Collections;
import java.util.Map;

import rx.Observable;

/**
 * Real-name verification through TapTap: the player authorizes the game to read the real-name
 * record of the TapTap account, then TapTap hands out a one-time code for it.
 */
public class TapTapModel {
    private static final String IDENTITY_CODE_URL = "https://taptap-open-api.example/identity/code";

    /**
     * The token of the last TapTap authorization for the real-name record.
     */
    public static AccessToken accessToken;

    /**
     * Whether the game runs inside TapTap's sandbox; there is none here.
     */
    public static boolean isRunInTapSandboxAndProcessMatchCore() {
        return false;
    }

    /**
     * Whether the TapTap sandbox offers identity checks; there is no sandbox here.
     */
    public static boolean checkTapSupportIdentity(Activity activity) {
        return false;
    }

    /**
     * The callback gets the authorization result; nothing in this class keeps it.
     */
    public void getTapIdentifyToken(Activity activity, AuthorizeModel.AuthorizationCallback callback) {
        AuthorizeModel.authorize(activity, new String[]{"identity"}, callback);
    }

    /**
     * Asks TapTap, signed with {@link #accessToken}, for the code of the account's real-name record.
     */
    public Observable<TapTapIdentifyInfoResult> fetchTapTapIdentifyInfo(String clientId) {
        // The host is replaced first, so the signature below is computed over the URL that is
        // actually requested, with client_id as its query.
        String url = HttpUtil.buildUrl(HostReplaceUtil.getInstance().getReplacedHost(IDENTITY_CODE_URL),
                Collections.singletonMap("client_id", clientId));
        // Without a token the request goes out unsigned, with no headers at all.
        String authorization = accessToken == null ? null : HttpUtil.getAuthorization(url, "GET", accessToken.kid, accessToken.macKey);
        Map<String, String> headers = authorization == null ? null : Collections.singletonMap("authorization", authorization);
        return AntiAddictionHttp.get(url, headers, TapTapIdentifyInfoResult.class);
    }
}
