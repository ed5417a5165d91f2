/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 upper-case hex
 * digits. Any failure, including a null input, is logged and gives "".
 */
package com.garbelix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a string, as 32 upper-case hex characters.
 */
public class MD5 {

    public String getMD5ofStr(String inbuf) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(inbuf.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // The & 0xff stops negative bytes from sign-extending, so byte 0xAB prints as AB.
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtils.e("MD5", "", e);
            return "";
        }
    }
}
