/*
 * Stores the game's language choice as an index into a fixed table and turns it into a
 * language_COUNTRY string or a Locale, using the device locale for index 0.
 */
package com.tds.common.localize;

import java.util.Locale;

/**
 * The language the game prefers for the SDK's texts; by default the device's.
 */
public class LocalizeManager {
    private static final String[] LANGUAGES = {null, "zh_CN", "en_US", "zh_TW", "ja_JP", "ko_KR", "th_TH", "id_ID"};

    private static volatile int preferredLanguage = 0;

    /**
     * 0 follows the device, 1 zh_CN, 2 en_US, 3 zh_TW, 4 ja_JP, 5 ko_KR, 6 th_TH, 7 id_ID; any other value follows
     * the device.
     */
    public static void setPreferredLanguage(int language) {
        preferredLanguage = language > 0 && language < LANGUAGES.length ? language : 0;
    }

    /**
     * The preferred language as language_COUNTRY, such as zh_CN.
     */
    public static String getPreferredLanguageString() {
        String language = LANGUAGES[preferredLanguage];
        if (language != null) {
            return language;
        }
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static Locale getPreferredLocale() {
        String[] parts = getPreferredLanguageString().split("_");
        // A device locale without a country gives "en_", and split drops the trailing empty part,
        // so parts has one entry and the country becomes empty.
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }
}
