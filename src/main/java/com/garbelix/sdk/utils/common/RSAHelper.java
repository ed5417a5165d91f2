/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 bytes and returns the
 * ciphertext as Base64, or an empty string if any step throws.
 */
package com.garbelix.sdk.utils.common;

import com.garbelix.util.Base64;
import com.garbelix.util.LogUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {
    private static final String TAG = "RSAHelper";

    public static String encrypt(String content, String key, RSAPaddingType type) {
        try {
            byte[] publicKeyBytes = Base64.decode(key);
            X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(pubSpec);

            // OAEP is the default: only PKCS switches to PKCS#1 v1.5 padding, so both OAEP and a
            // null type give OAEP.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");

            if (type == RSAPaddingType.PKCS) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            }
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes uses the platform default charset. RSA caps the plaintext at the key size
            // minus the padding overhead, and longer content throws here, which makes the method
            // return an empty string.
            byte[] cipherData = cipher.doFinal(content.getBytes());
            return Base64.encode(cipherData);
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt", e);
        }
        return "";
    }

    public enum RSAPaddingType {
        PKCS,
        OAEP
    }
}
