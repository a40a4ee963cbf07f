/*
 * Writes invitation links by appending URL-encoded pairs to a base link, and reads them back by
 * splitting the query into two maps. Identity and role name go into the parameters map and every
 * other key into the queries map, while the type pair is dropped. So a link from buildShareLink,
 * parsed again, yields its identity and role name plus the custom entries as strings.
 */
package com.tapsdk.friends.utils;

import android.text.TextUtils;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendLinkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and reads invitation links: the share link plus the query "type=invitation",
 * "identity" (the sharer's objectId), "role_name" and the custom parameters.
 */
public class ShareUtil {
    private static final String TYPE_KEY = "type";

    /**
     * The link info of a link's query, values decoded; null when the text is empty or has no query.
     */
    public static TDSFriendLinkInfo parseShareLink(String link) {
        if (TextUtils.isEmpty(link) || link.indexOf('?') < 0) {
            return null;
        }
        // The query begins after the first '?'. Any fragment is cut off, so a query of a=1#top
        // yields only a=1.
        String query = link.substring(link.indexOf('?') + 1);
        if (query.indexOf('#') >= 0) {
            query = query.substring(0, query.indexOf('#'));
        }
        Map<String, String> parameters = new HashMap<>();
        Map<String, String> queries = new HashMap<>();
        // Empty pieces, from "&&" or a trailing '&', are skipped rather than stored as empty keys.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int separator = pair.indexOf('=');
            // A pair without '=' becomes a key with an empty value; for example, "flag" gives
            // flag="".
            String key = decode(separator < 0 ? pair : pair.substring(0, separator));
            String value = separator < 0 ? "" : decode(pair.substring(separator + 1));
            // A repeated key keeps only its last value, because each put replaces the earlier one.
            if (TDSFriendLinkInfo.IDENTITY_KEY.equals(key) || TDSFriendLinkInfo.ROLE_NAME_KEY.equals(key)) {
                parameters.put(key, value);
            } else if (!TYPE_KEY.equals(key)) {
                queries.put(key, value);
            }
        }
        return new TDSFriendLinkInfo(parameters, queries);
    }

    /**
     * The invitation link of identity on base; roleName and queries are left out when null.
     */
    public static String buildShareLink(String base, String identity, String roleName, Map<String, Object> queries) {
        StringBuilder builder = new StringBuilder(base);
        // A base that already has a query is continued with '&' instead of starting a second '?'.
        builder.append(base.indexOf('?') < 0 ? '?' : '&');
        builder.append(TYPE_KEY).append('=').append(Constants.ShareType.INVITE);
        // Identity is always encoded, so it must not be null; URLEncoder.encode rejects null.
        append(builder, TDSFriendLinkInfo.IDENTITY_KEY, identity);
        if (roleName != null) {
            append(builder, TDSFriendLinkInfo.ROLE_NAME_KEY, roleName);
        }
        if (queries != null) {
            for (Map.Entry<String, Object> entry : queries.entrySet()) {
                // String.valueOf writes a null value as the text "null", and that text comes back
                // as the string "null" on parsing.
                append(builder, entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.toString();
    }

    /**
     * Both key and value are encoded, so a '&' or '=' inside a custom value survives the round
     * trip through parseShareLink.
     */
    private static void append(StringBuilder builder, String key, String value) {
        try {
            builder.append('&').append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException. The raw
     * text is kept instead, so one bad pair does not fail the whole parse.
     */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
