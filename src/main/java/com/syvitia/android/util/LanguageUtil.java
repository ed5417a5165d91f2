/*
 * Maps the default Locale to the display language codes. Chinese variants are checked first, then
 * codes spelled differently, then a list passed through unchanged.
 */
package com.syvitia.android.util;

import java.util.Locale;

/**
 * 显示语言: 返回SkinManageUtil使用的语言代码 (en, ru, zh_TW, zh_CN, de, es, fr, in, it, kr, pt,
 * th, tr, vn, arb, jp), 其他语言为 en
 */
public class LanguageUtil {

    public static String getShowLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Taiwan, Hong Kong, Macau or the Hant script select zh_TW; any other zh locale,
            // including one with no country, gives zh_CN.
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                    || "Hant".equals(locale.getScript())) {
                return "zh_TW";
            }
            return "zh_CN";
        }
        if ("ko".equals(language)) {
            return "kr";
        }
        if ("vi".equals(language)) {
            return "vn";
        }
        if ("ar".equals(language)) {
            return "arb";
        }
        if ("ja".equals(language)) {
            return "jp";
        }
        // Both id and in are accepted for Indonesian, and both give in.
        if ("id".equals(language) || "in".equals(language)) {
            return "in";
        }
        // For example ko_KR gives kr, fr_CA gives fr, and nl_NL falls to en.
        switch (language) {
            case "ru":
            case "de":
            case "es":
            case "fr":
            case "it":
            case "pt":
            case "th":
            case "tr":
                return language;
            default:
                return "en";
        }
    }
}
