/*
 * Builds the authentication headers for requests made with an app's client credentials, adding the
 * session token held by TdsAccount when there is one.
 */
package com.tds.common.account;

import com.tds.common.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An app's client id and token, with the user's session token when logged in.
 */
public class LCAccount extends TdsAccount<String> {
    private final String clientId;
    /**
     * Never sent itself; only its hash combined with the timestamp goes out.
     */
    private final String clientToken;

    public LCAccount(String clientId, String clientToken, String sessionToken) {
        super(sessionToken);
        this.clientId = clientId;
        this.clientToken = clientToken;
    }

    /**
     * X-LC-Id is the client id; X-LC-Sign is md5(timestamp + client token) in lowercase hex, a comma
     * and the timestamp in milliseconds; X-LC-Session is the session token, left out when there is
     * none.
     */
    @Override
    public Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-LC-Id", clientId);
        // One timestamp feeds both the hash and the text after the comma, so the two always agree.
        // At 1000 ms the header is the md5 of the UTF-8 bytes of "1000" plus the client token,
        // followed by ",1000".
        String timeStamp = String.valueOf(System.currentTimeMillis());
        headers.put("X-LC-Sign", CommonUtils.getMD5((timeStamp + clientToken).getBytes(StandardCharsets.UTF_8))
                + "," + timeStamp);
        // Only null leaves the header out; an empty token would still be sent.
        if (getToken() != null) {
            headers.put("X-LC-Session", getToken());
        }
        return headers;
    }
}
