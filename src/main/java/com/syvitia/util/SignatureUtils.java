package com.syvitia.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures.
 */
public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    /**
     * HMAC-MD5 of the UTF-8 text under the key, as 32 lower-case hex digits; "" when it cannot be
     * computed.
     */
    public static String hamcMD5(String text, String key) {
        try {
            // A null text or key throws inside the try and yields "" rather than an exception.
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            byte[] bytes = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xFF keeps negative bytes to two digits, e.g. -1 gives "ff".
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "hamcMD5", e);
            return "";
        }
    }
}
