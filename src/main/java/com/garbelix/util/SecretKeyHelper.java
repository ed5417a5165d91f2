package com.garbelix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Turns a key source into the storage key: the SHA-256 of the source as 64 lower-case hex
 * characters.
 */
public class SecretKeyHelper {

    /**
     * Returns null if the digest is not available.
     */
    public String mix(String source) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Two lower-case digits per byte: 32 digest bytes give 64 characters, unlike MD5's
                // upper case.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtils.e("SecretKeyHelper", "mix", e);
            // A null source also throws inside the try and returns null.
            return null;
        }
    }
}
