package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the SDK's local stores: CBC with PKCS5 padding, text in Base64.
 */
public class AESUtils {
    private static final String TAG = "AESUtils";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Encrypts with a key given as text; the key's UTF-8 bytes, cut or zero-padded to 16, serve as
     * both key and IV.
     */
    public static String encrypt(String content, String key) throws Exception {
        byte[] raw = keyBytes(key);
        // A null content or key throws here.
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, raw, raw).doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The inverse of {@link #encrypt(String, String)}.
     */
    public static String decrypt(String content, String key) throws Exception {
        // Unlike the byte-array variants, failures here are thrown, not turned into "".
        byte[] raw = keyBytes(key);
        return new String(cipher(Cipher.DECRYPT_MODE, raw, raw).doFinal(Base64.decode(content)), StandardCharsets.UTF_8);
    }

    /**
     * The ECB form is what older SDK releases wrote and what the code's hidden constants are kept
     * in. Decoding hidden constants is not done in this build, so this is not rebuilt: it always
     * fails, and every caller takes its error path.
     */
    public static String decryptWithECB(String content, String key) throws Exception {
        throw new GeneralSecurityException("AES/ECB decryption is not available");
    }

    /**
     * Returns "" when encryption fails.
     */
    public static String encryptAndBase64Encode(String content, byte[] key, byte[] iv) {
        try {
            // key must be 16, 24 or 32 bytes and iv 16 bytes, or init throws and "" is returned.
            return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.e(TAG, "encryptAndBase64Encode", e);
            return "";
        }
    }

    /**
     * Returns "" when decryption fails.
     */
    public static String decryptBase64EncodeData(String content, byte[] key, byte[] iv) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "decryptBase64EncodeData", e);
            // "" is also what an empty plaintext decrypts to, so a caller cannot tell the two
            // apart.
            return "";
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        // A new Cipher on every call, because Cipher objects are not thread-safe.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] keyBytes(String key) {
        // These are UTF-8 bytes, not characters, so "é" counts as two. A 20-byte key keeps its
        // first 16 bytes; a 5-byte key gets 11 zero bytes after it.
        byte[] raw = new byte[16];
        byte[] source = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(source, 0, raw, 0, Math.min(source.length, raw.length));
        return raw;
    }
}
