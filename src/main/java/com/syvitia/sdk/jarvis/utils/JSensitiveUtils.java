/*
 * String helpers that hide secrets in text. mask keeps only the last six characters, and process
 * replaces every 32-character hex run. processJWT shortens the third segment of long dot-separated
 * tokens to its last six characters. removeTelatedCompanySpecificCharacters deletes the words
 * listed in REGEX together with one neighbouring space.
 */
package com.syvitia.sdk.jarvis.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sensitive Tool Class
 *
 */
public class JSensitiveUtils {

    private static final String TAG = "SensitiveUtils";
    /**
     * Matches any 32 hex characters, including inside longer runs: a 40-character hex string loses
     * its first 32 and keeps the last 8.
     */
    private static final Pattern sAccessTokenPattern = Pattern.compile("[0-9a-fA-F]{32}");
    /**
     * Three dot-separated segments of at least 40, 20 and 150 characters; group 3 is the part that
     * gets shortened.
     */
    private static final Pattern sJWTPattern = Pattern.compile("[^a-zA-Z0-9_\\-\\+\\/=\\-]?([a-zA-Z0-9_=\\-]{40,})\\.([a-zA-Z0-9_=\\-]{20,})\\.([a-zA-Z0-9_\\-\\+\\/=\\-]{150,})[^a-zA-Z0-9_\\-\\+\\/=\\-]?");
    private static final String REPLAYCE_STRING = "******";


    public static String mask(String sensitiveStr) {
        if (TextUtils.isEmpty(sensitiveStr)) {
            return "";
        }

        // E.g. "abcdefgh" becomes "******cdefgh"; six or fewer characters give just the mask, and
        // null or empty gives "".
        if (sensitiveStr.length() > 6) {
            return REPLAYCE_STRING + sensitiveStr.substring(sensitiveStr.length() - 6);
        }
        return REPLAYCE_STRING;
    }

    public static String process(String msg) {
        if (msg == null) {
            return msg;
        }

        Matcher matcher = sAccessTokenPattern.matcher(msg);
        if (matcher.find()) {
            msg = matcher.replaceAll(REPLAYCE_STRING);
        }
        return msg;
    }

    public static String processJWT(String msg) {
        if (msg == null) {
            return msg;
        }

        Matcher matcher = sJWTPattern.matcher(msg);
        while (matcher.find()) {
            if (matcher.groupCount() >= 3) {
                String jwtSignature = matcher.group(3);
                if (jwtSignature != null) {
                    String lastSixCharacters = jwtSignature.length() > 6 ? jwtSignature.substring(jwtSignature.length() - 6) : "";
                    // replace rewrites every copy of the signature in msg, while the matcher keeps
                    // scanning the original text.
                    msg = msg.replace(jwtSignature, REPLAYCE_STRING + lastSixCharacters);
                }
            }
        }
        return msg;
    }

    /*** igg,iggid,iggaccount semantic replacement***/
    public static final String REGEX = "^(.*\\b)(igg|iggid|iggaccount)(\\b.*)$";

    public static String removeTelatedCompanySpecificCharacters(String value) {
        // The match is case-insensitive, so upper-case forms are removed too. DOTALL lets the
        // greedy head span line breaks, so the last occurrence is found first.
        Pattern pattern = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(value);

        // Each pass removes one occurrence and rematches the new value until none is left. With X
        // one of the listed words, "Hello X world" splits into head "Hello " and tail " world".
        // One space is dropped, giving "Hello world", while "X world" gives "world".
        while (matcher.find()) {
            Log.d(TAG, "match: " + matcher.group(0));
            String headString = matcher.group(1);
            String tailString = matcher.group(3);

            if (!TextUtils.isEmpty(headString) && headString.endsWith(" ") && !TextUtils.isEmpty(tailString) && tailString.startsWith(" ")) {
                Log.d(TAG, "double space");
                value = headString.substring(0, headString.length() - 1) + tailString;
            } else if (!TextUtils.isEmpty(tailString) && tailString.startsWith(" ")) {
                Log.d(TAG, "head");
                value = headString + tailString.substring(1);
            } else if (!TextUtils.isEmpty(headString) && headString.endsWith(" ")) {
                Log.d(TAG, "tail");
                value = headString.substring(0, headString.length() - 1) + tailString;
            } else {
                value = headString + tailString;
            }
            matcher = pattern.matcher(value);
        }
        Log.d(TAG, "result =" + value);
        return value;
    }
}
