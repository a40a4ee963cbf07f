/*
 * Collects the SDK name and version given at creation, the current language and country, device
 * build values, a UID and an optional TapDB device id into one URL-encoded key=value string.
 * Nothing is cached: getXUAValue reads the language, locale, UID and observer on every call, so
 * AddXUAInterceptor sends fresh values with each request.
 */
package com.tds.common.net;

import android.os.Build;

import com.tds.common.localize.LocalizeManager;
import com.tds.common.utils.GUIDHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The X-UA value that tells the servers which SDK, app language and device a request comes from.
 */
public class XUAParams {
    private final String sdkName;
    private final int versionCode;
    private final String versionName;
    /**
     * Optional; without it the DID key is left out of the value entirely.
     */
    private TapDBDataObserver tapDBDataObserver;

    private XUAParams(String sdkName, int versionCode, String versionName) {
        this.sdkName = sdkName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public static XUAParams getCommonXUAParams(String sdkName, int versionCode, String versionName) {
        return new XUAParams(sdkName, versionCode, versionName);
    }

    /**
     * The observer is asked for the TapDB device id each time the value is built.
     */
    public void setTapDBDataObserver(TapDBDataObserver tapDBDataObserver) {
        this.tapDBDataObserver = tapDBDataObserver;
    }

    /**
     * Builds "k=v&k=v" with URL-encoded values; language and device id are read at each call.
     */
    public String getXUAValue() {
        // LinkedHashMap keeps insertion order, so the pairs always come out in the order they are
        // put.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("V", "1");
        values.put("PN", sdkName);
        values.put("VN_CODE", String.valueOf(versionCode));
        values.put("VN", versionName);
        values.put("LANG", LocalizeManager.getPreferredLanguageString());
        values.put("LOC", Locale.getDefault().getCountry());
        values.put("PLT", "Android");
        values.put("DEB", Build.MANUFACTURER);
        values.put("DEM", Build.MODEL);
        values.put("OSV", Build.VERSION.RELEASE);
        values.put("UID", GUIDHelper.INSTANCE.getUID());
        if (tapDBDataObserver != null) {
            values.put("DID", tapDBDataObserver.getTapDBDeviceId());
        }
        StringBuilder xua = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (xua.length() != 0) {
                    xua.append('&');
                }
                // A missing value is sent as an empty one, and URLEncoder turns spaces into plus
                // signs: a model "A B" gives DEM=A+B.
                String value = entry.getValue() == null ? "" : entry.getValue();
                xua.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return xua.toString();
    }

    public interface TapDBDataObserver {
        String getTapDBDeviceId();
    }
}
