/*
 * Percent-encodes text, keeping letters, digits and -_.~, with spaces as %20; null or empty gives
 * "".
 */
package com.syvitia.util;

import android.text.TextUtils;

import com.google.api.client.util.escape.PercentEscaper;

public class IGGURLEncoder {
    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return new PercentEscaper("-_.~", false).escape(value);
    }
}
