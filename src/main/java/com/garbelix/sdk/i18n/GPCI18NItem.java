package com.garbelix.sdk.i18n;

import java.util.Locale;

/**
 * SDK text languages. A game id carries its language as the two characters at index 4-5 (the
 * code below); the texts of a language are the JSON assets in getModuleResourcePath().
 */
public enum GPCI18NItem {
    EN("01", "en"),
    CHS("02", "zh"),
    CHT("03", "zh-TW"),
    JP("04", "ja"),
    KR("05", "ko"),
    ARB("06", "ar"),
    FR("07", "fr"),
    DE("08", "de"),
    ES("09", "es"),
    PT("10", "pt"),
    RU("11", "ru"),
    TH("12", "th"),
    ID("13", "id"),
    VI("14", "vi"),
    IT("15", "it"),
    TR("16", "tr");

    /** Asset folder of the SDK texts, one JSON file per module and language. */
    private static final String RESOURCE_DIR = "gpc_i18n/";
    /**
     * getModuleResourcePath returns one path per entry, in this order.
     */
    private static final String[] MODULES = {"sdk", "ops"};

    private final String code;
    private final String locale;

    GPCI18NItem(String code, String locale) {
        this.code = code;
        this.locale = locale;
    }

    public String getCode() {
        return code;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * e.g. gpc_i18n/sdk_en.json
     */
    public String[] getModuleResourcePath() {
        String[] paths = new String[MODULES.length];
        for (int i = 0; i < MODULES.length; i++) {
            paths[i] = RESOURCE_DIR + MODULES[i] + "_" + locale + ".json";
        }
        return paths;
    }

    /**
     * Unknown codes give EN.
     */
    public static GPCI18NItem getItemByCode(String code) {
        // This is an exact, case-sensitive match. A null code matches nothing and gives EN.
        for (GPCI18NItem item : values()) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return EN;
    }

    /**
     * Matches the whole locale first ("zh-TW"), then its language ("ar-SA" gives ARB); unknown
     * locales give EN.
     */
    public static GPCI18NItem getItemByLocale(String locale) {
        if (locale == null) {
            return EN;
        }
        // An underscore form such as zh_TW becomes zh-TW before matching.
        String normalized = locale.replace('_', '-');
        for (GPCI18NItem item : values()) {
            if (item.locale.equalsIgnoreCase(normalized)) {
                return item;
            }
        }
        // Locale.US keeps the lowercasing independent of the device locale. A value with no dash
        // is taken whole.
        String language = normalized.split("-")[0].toLowerCase(Locale.US);
        for (GPCI18NItem item : values()) {
            // zh-HK has no exact entry and falls back to CHS, the first item whose locale is "zh".
            if (item.locale.equals(language)) {
                return item;
            }
        }
        return EN;
    }
}
