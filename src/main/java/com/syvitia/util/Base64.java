package com.syvitia.util;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648, with padding and without line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        // null gives "" rather than throwing.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and other MIME whitespace in the input are ignored.
     */
    public static byte[] decode(String data) {
        if (data == null) {
            return new byte[0];
        }
        // The MIME decoder skips characters outside the alphabet, but bad padding still throws
        // IllegalArgumentException.
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static byte[] decode(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        // ASCII is enough, because valid Base64 is all ASCII.
        return decode(new String(data, StandardCharsets.US_ASCII));
    }
}
