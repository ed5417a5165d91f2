/*
 * Encrypts and decrypts strings with an AES key fetched on each call from a key-store creator
 * under a fixed alias, using CBC with PKCS7 padding and a fresh random IV every time. encrypt
 * packs its output as a four-digit decimal length, then the Base64 IV, then the ciphertext, and
 * decrypt unpacks that same layout, so the two must change together.
 */
package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;
import android.util.Base64;

import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.util.AESUtils;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class KeystoreStorage {
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    protected final String alias;
    protected IKeyStoreCreator keyStoreCreator;

    /**
     * Initialization runs in the constructor, before any encrypt or decrypt call can reach getKey;
     * if init fails, the exception propagates and no instance is built.
     */
    public KeystoreStorage(String alias) throws Exception {
        this.alias = alias;
        keyStoreCreator = Factory.keyStoreCreator();
        keyStoreCreator.init();
    }

    private static final String TAG = "KeystoreStorage";

    public static String createRandomStr(int count) {
        Random rand = new Random();
        int randNum = 0;
        StringBuffer tempStr = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // 0=65-90, 1=97-122, 2=48-57
            randNum = rand.nextInt(3);

            switch (randNum) {
                case 0:
                    tempStr.append(String.valueOf((char) (Math.round(Math.random() * 25 + 65))));
                    break;
                case 1:
                    tempStr.append(String.valueOf((char) (Math.round(Math.random() * 25 + 97))));
                    break;
                case 2:
                    tempStr.append(String.valueOf(new Random().nextInt(10)));
                    break;
            }
        }
        return tempStr.toString();
    }


    /**
     * Sixteen bytes matches the AES block size that CBC needs for its IV.
     */
    public static byte[] generateIv() {
        byte[] iv = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(iv);
        return iv;
    }


    public String decrypt(Context context, String encryptedString) throws Exception {
        Key key = keyStoreCreator.getKey(context, alias);
        if (key == null) {
            return null;
        }
        // The first four characters give the decimal length of the Base64 IV. A 16-byte IV encodes
        // with DEFAULT to 24 characters plus a trailing newline, so the prefix is 0025, the IV
        // spans indexes 4 to 29, and the ciphertext starts at 29.
        int ivStartIndex = Integer.parseInt(encryptedString.substring(0, 4)) + 4;
        byte[] iv = Base64.decode(encryptedString.substring(4, ivStartIndex), Base64.DEFAULT);
        String encrypted = encryptedString.substring(ivStartIndex);
        return AESUtils.decrypt(CIPHER_ALGORITHM, encrypted, key, iv);
    }

    public String encrypt(Context context, String raw) throws Exception {
        byte[] iv = generateIv();
        Key key = keyStoreCreator.getKey(context, alias);
        // A missing key gives null rather than an exception, as does an empty cipher result below.
        if (key == null) {
            return null;
        }
        String encryptedRaw = AESUtils.encrypt(CIPHER_ALGORITHM, raw, key, iv);
        if (encryptedRaw == null || encryptedRaw.length() == 0) {
            return null;
        }
        String encodedIv = Base64.encodeToString(iv, Base64.DEFAULT);
        // Zero-padding to four digits keeps the prefix a fixed width for decrypt's substring(0,
        // 4).
        return String.format(Locale.US, "%04d", encodedIv.length()) + encodedIv + encryptedRaw;
    }

}
