package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest helper. Callers that need lower case lower the result themselves.
 */
public class MD5 {
    private static final String TAG = "MD5";

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns the MD5 of the UTF-8 bytes of the input as 32 upper-case hex digits; a null input
     * is hashed as the empty string.
     */
    public String getMD5ofStr(String inbuf) {
        if (inbuf == null) {
            inbuf = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(inbuf.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first; the mask after the shift drops sign bits, e.g. byte -1 (0xFF)
                // gives "FF".
                builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
            return "";
        }
    }
}
