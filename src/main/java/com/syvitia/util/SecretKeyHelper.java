package com.syvitia.util;

import java.util.Locale;

/**
 * Turns a key seed kept in the code into the 16-character AES key the local stores use.
 */
public class SecretKeyHelper {

    /**
     * The first 16 hex digits (lower case) of the seed's MD5.
     */
    public String mix(String seed) {
        // Changing the length or case changes the key and leaves stored values undecryptable.
        return new MD5().getMD5ofStr(seed).substring(0, 16).toLowerCase(Locale.US);
    }
}
