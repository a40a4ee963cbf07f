/*
 * Rewrites urls whose host is registered in one shared, process-wide map to a replacement origin.
 * setReplacedHost fills the map and getReplacedHost reads it for each url; the ConcurrentHashMap
 * lets both be called from any thread.
 */
package com.tds.common.net.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Points hosts elsewhere: a url whose host is registered goes to the replacement instead, keeping
 * its path and query.
 */
public class HostReplaceUtil {
    private static final HostReplaceUtil INSTANCE = new HostReplaceUtil();

    private final Map<String, String> replacements = new ConcurrentHashMap<>();

    public static HostReplaceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @param originHost  a host name, such as "api.example.com"
     * @param replacement scheme, host and port, such as "http://127.0.0.1:8080"
     */
    public void setReplacedHost(String originHost, String replacement) {
        replacements.put(originHost, replacement);
    }

    /**
     * "https://api.example.com/a/?b=1" gives "http://127.0.0.1:8080/a/?b=1" when api.example.com is
     * registered so; a url with an unregistered host is returned unchanged.
     */
    public String getReplacedHost(String url) {
        int schemeEnd = url.indexOf("://");
        // Without a scheme the host is taken to start at index 0, so "api.example.com/a" is
        // matched too.
        int hostStart = schemeEnd < 0 ? 0 : schemeEnd + 3;
        int authorityEnd = hostStart;
        // The authority runs to the first '/', '?' or '#', or to the end of the url; everything
        // after it is kept as it is.
        while (authorityEnd < url.length() && "/?#".indexOf(url.charAt(authorityEnd)) < 0) {
            authorityEnd++;
        }
        String authority = url.substring(hostStart, authorityEnd);
        int portStart = authority.indexOf(':');
        // The port is cut off before the lookup, so "api.example.com:443" matches the key
        // "api.example.com", and the replacement's own scheme and port are used instead.
        String replacement = replacements.get(portStart < 0 ? authority : authority.substring(0, portStart));
        return replacement == null ? url : replacement + url.substring(authorityEnd);
    }
}
