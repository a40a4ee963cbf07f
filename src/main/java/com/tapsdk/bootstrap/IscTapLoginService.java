/*
 * Gives other modules the current user's TapTap login token as a JSON string through the ISC
 * "TapLogin" service, which TapBootstrapImpl.init registers. It reads the current user that
 * TDSUser holds.
 */
package com.tapsdk.bootstrap;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.annotation.Keep;
import com.tds.common.entities.AccessToken;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands other modules the TapTap access token of the current user over ISC as "TapLogin".
 */
@Keep
@IscService("TapLogin")
public class IscTapLoginService {

    /**
     * The token as {"kid","access_token","token_type","mac_key","mac_algorithm"}, or null when the
     * current user did not log in with TapTap.
     */
    @IscMethod("currentAccessToken")
    public static String currentAccessToken() throws JSONException {
        // The result is null both when nobody is logged in and after an anonymous login, because
        // only logInWithTapTap stores a token on the user.
        TDSUser user = TDSUser.currentUser();
        AccessToken token = user == null ? null : user.getTapTapAccessToken();
        if (token == null) {
            return null;
        }
        // These keys are the same authData keys that TDSUser.logInWithTapTap sends.
        return new JSONObject()
                .put("kid", token.kid)
                .put("access_token", token.accessToken)
                .put("token_type", token.tokenType)
                .put("mac_key", token.macKey)
                .put("mac_algorithm", token.macAlgorithm)
                .toString();
    }
}
