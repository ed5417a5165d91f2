/*
 * Computes an HMAC-MD5 of the data's UTF-8 bytes, keyed with the secret's UTF-8 bytes, and returns
 * the 16-byte tag as 32 lower-case hex digits.
 */
package com.garbelix.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    /**
     * HMAC-MD5 of data with secret, as lower-case hex; "" if it cannot be computed.
     */
    public static String hamcMD5(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            // A null data or secret throws inside the try, so it also ends in the catch and
            // returns "".
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            byte[] bytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "hamcMD5", e);
            return "";
        }
    }
}
