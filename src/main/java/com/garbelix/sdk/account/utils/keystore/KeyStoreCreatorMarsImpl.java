/*
 * Supplies AES keys held in the Android Keystore, one per alias. init must run first to load the
 * key store. getKey then returns the key stored under the alias or, when the alias is absent,
 * generates one that the Keystore keeps under that alias.
 */
package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.garbelix.util.LogUtils;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * Keeps AES keys in the Android Keystore, for AES/CBC/PKCS7Padding with a caller-supplied IV.
 */
public class KeyStoreCreatorMarsImpl implements IKeyStoreCreator {
    private static final String TAG = "KeyStoreCreatorMarsImpl";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private KeyStore keyStore;

    @Override
    public void init() throws Exception {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
    }

    @Override
    public Key getKey(Context context, String alias) throws Exception {
        // Generating through the AndroidKeyStore provider stores the new key under the alias, so
        // later calls for that alias take the lookup branch below.
        if (!keyStore.containsAlias(alias)) {
            LogUtils.d(TAG, "create key for " + alias);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    // The IV is made by KeystoreStorage and stored with the ciphertext.
                    .setRandomizedEncryptionRequired(false)
                    .build());
            return keyGenerator.generateKey();
        }
        // Android Keystore entries have no password, hence the null.
        return keyStore.getKey(alias, null);
    }
}
