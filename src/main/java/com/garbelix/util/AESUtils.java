/*
 * Encrypts and decrypts UTF-8 text with a javax.crypto Cipher, carrying the cipher bytes as Base64
 * through the package's Base64 class. The generic encrypt and decrypt accept any transformation
 * that takes an IV. The two byte-array helpers fix AES/CBC/PKCS5Padding, build an AES key from raw
 * bytes and turn every exception into a logged empty string.
 */
package com.garbelix.util;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers; cipher text travels as Base64 text.
 */
public class AESUtils {
    private static final String TAG = "AESUtils";
    private static final String CBC_PKCS5 = "AES/CBC/PKCS5Padding";

    /**
     * raw must not be null, and for AES in CBC mode the iv must be 16 bytes or init throws.
     */
    public static String encrypt(String algorithm, String raw, Key key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return Base64.encode(cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String algorithm, String encrypted, Key key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.decode(encrypted)), StandardCharsets.UTF_8);
    }

    /**
     * AES/CBC with the given key and iv bytes; "" on any failure.
     */
    public static String encryptAndBase64Encode(String raw, byte[] key, byte[] iv) {
        try {
            // key must be 16, 24 or 32 bytes for AES; any other length throws here and ends as "".
            return encrypt(CBC_PKCS5, raw, new SecretKeySpec(key, "AES"), iv);
        } catch (Exception e) {
            LogUtils.e(TAG, "encryptAndBase64Encode", e);
            return "";
        }
    }

    /**
     * Reverse of encryptAndBase64Encode; "" on any failure.
     */
    public static String decryptBase64EncodeData(String encrypted, byte[] key, byte[] iv) {
        try {
            return decrypt(CBC_PKCS5, encrypted, new SecretKeySpec(key, "AES"), iv);
        } catch (Exception e) {
            LogUtils.e(TAG, "decryptBase64EncodeData", e);
            return "";
        }
    }
}
