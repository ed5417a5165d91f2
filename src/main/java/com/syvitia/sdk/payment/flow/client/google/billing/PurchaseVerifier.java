package com.syvitia.sdk.payment.flow.client.google.billing;

import android.text.TextUtils;

import com.syvitia.util.Base64;
import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Google Play purchase: the purchase data must carry a SHA1withRSA signature made with the
 * private key that belongs to the app's public key (the payment key of the configuration).
 */
public class PurchaseVerifier {

    private static final String TAG = "PurchaseVerifier";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when the signature of signedData verifies against the Base64 X.509 public key;
     * missing data is false.
     *
     * @throws IOException when the public key cannot be read
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // Missing data is a plain false, checked before any decoding, so it never throws.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogUtils.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // A bad key throws IOException instead of returning false, so the caller can tell a key
        // problem from a bad signature.
        return verify(generatePublicKey(base64PublicKey), signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            // The decoded key must be an X.509 SubjectPublicKeyInfo encoding of an RSA key.
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // RSA is always available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // A key that cannot be decoded or parsed comes out as IOException, the only checked
            // exception this class throws.
            throw new IOException("Invalid key specification: " + e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The signature covers the exact UTF-8 bytes of the purchase JSON as received;
            // reformatting the JSON would make it fail.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature))) {
                LogUtils.w(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | IllegalArgumentException e) {
            LogUtils.e(TAG, "Signature verification failed.", e);
            return false;
        }
    }
}
