/*
 * Static helpers for HTTP requests: appending URL-encoded query parameters to a url, reading the
 * code and description out of a server error body, and building a signed MAC authorization header
 * for a url and method. The methods do not depend on each other; the only shared state is a
 * SecureRandom that supplies the header's nonces.
 */
package com.tds.common.net.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.tds.common.net.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HttpUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Appends the params as a URL-encoded query: after a trailing "?" or "&" directly, else after
     * "&" when the url has a query, else after "?". Null or empty params leave the url unchanged; a
     * null value is sent empty.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The '&' goes before every pair but the first; pairs come in the map's iteration
                // order.
                if (query.length() != 0) {
                    query.append('&');
                }
                String value = param.getValue() == null ? "" : param.getValue();
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Reads {"data":{"code":..,"error_description":..}} from the body: first is the code, second the
     * description. A body that does not read so gives -1 and the body itself.
     */
    public static Pair<Integer, String> parseServerException(ServerException exception) {
        try {
            // A body that is not JSON, a missing "data", "code" or "error_description", or a code
            // that is not a number all throw JSONException and take the fallback below.
            JSONObject data = new JSONObject(exception.responseBody).getJSONObject("data");
            return new Pair<>(data.getInt("code"), data.getString("error_description"));
        } catch (JSONException e) {
            return new Pair<>(-1, exception.responseBody);
        }
    }

    /**
     * The OAuth MAC "authorization" header for a request: the mac is Base64 of HMAC-SHA1 with the mac
     * key over "ts\nnonce\nMETHOD\npath?query\nhost\nport\n\n". Null when kid or macKey is empty.
     */
    public static String getAuthorization(String url, String method, String kid, String macKey) {
        if (TextUtils.isEmpty(kid) || TextUtils.isEmpty(macKey)) {
            return null;
        }
        URI uri = URI.create(url);
        String pathAndQuery = (TextUtils.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath())
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        // Without an explicit port the scheme's default is signed: 443 for https, 80 for anything
        // else.
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
        // The timestamp is in whole seconds.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The nonce is a random long written in base 36, so each header carries a fresh token of
        // letters and digits.
        String nonce = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        // The method is upper-cased before signing, so "get" and "GET" sign the same text; the
        // closing empty line is part of the signed text.
        String normalized = ts + "\n" + nonce + "\n" + method.toUpperCase() + "\n" + pathAndQuery + "\n"
                + uri.getHost() + "\n" + port + "\n\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
            return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + signature + "\"";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
