/*
 * Maps a two-digit language code inside a game id to an Android resource locale qualifier. Ids of
 * the wrong length and unknown codes fall back to English.
 */
package com.zenbevio.androidplugin;

import android.text.TextUtils;

import com.garbelix.sdk.i18n.GPCI18NItem;

public enum I18NFixHelper {
    EN("01", "en"),
    TW("02", "zh-rTW"),
    DE("05", "de"),
    FR("06", "fr"),
    RU("07", "ru"),
    JP("08", "ja"),
    ES("09", "es"),
    TH("10", "th"),
    ID("11", "in-rID"),
    IT("12", "it"),
    KO("13", "ko"),
    VN("15", "vi"),
    TR("16", "tr-rTR"),
    ARB("18", "ar"),
    CN("19", "zh-rCN"),
    PT("22", "pt"),
    UA("24", "uk-rUA");


    private String code;
    private String locale;

    I18NFixHelper(String code, String locale) {
        this.code = code;
        this.locale = locale;
    }

    public String getCode() {
        return code;
    }

    public String getLocale() {
        return locale;
    }

    public static String getLocaleByGameId(String gamid) {
        if (!verifyGameId(gamid)){
            // Invalid ids use GPCI18NItem.EN's locale, not this enum's EN.
            return GPCI18NItem.EN.getLocale();
        }
        // For a 10- or 11-character id, the code is the fifth and sixth characters: an id with
        // "05" at indexes 4 and 5 gives "de".
        String code = gamid.substring(4, 6);
        return getLocaleByCode(code);
    }

    private static boolean verifyGameId(String gameid) {
        if (TextUtils.isEmpty(gameid)) {
            return false;
        }
        if (gameid.length() == 10 || gameid.length() == 11) {
            return true;
        }
        return false;
    }

    private static String getLocaleByCode(String code) {
        for (I18NFixHelper item : I18NFixHelper.values()) {
            if (item.code.equals(code)) {
                return item.locale;
            }
        }
        // Unknown codes, such as "03", fall back to "en".
        return EN.locale;
    }
}
