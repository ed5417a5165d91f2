/*
 * Stores one session record, AES encrypted and Base64 encoded, in one of five files. setIndexSeed
 * picks which file from a seed. write encrypts the record into that file and fills the other four
 * with random text of the same length. read decrypts only the chosen file back into a DataStruct.
 * All three share the index and key fields and are synchronized on the instance, so a seed change
 * cannot interleave with a read or write.
 */
package com.garbelix.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.account.utils.keystore.KeystoreStorage;
import com.garbelix.util.AESUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SecretKeyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one session record in files VITAL0..VITAL4 under the app files dir; only the file at the
 * index derived from the user id holds the AES ciphertext, the others hold random strings of the
 * same length.
 */
public class EncryptedStorageUtil {
    private final static String TAG = "EncryptedStorageUtil";

    private final static String NAME = "VITAL";
    private final static String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
    private final static int AMOUNT = 5;

    private final String path;
    private String key;
    private int index;
    private String indexSeed = null;

    public EncryptedStorageUtil(Context context) {
        path = context.getFilesDir().getAbsolutePath();
        // The mixed key serves both as the AES key and as the IV in write and read.
        key = new SecretKeyHelper().mix(SECRET_KEY);
        // a 64 character mixed key is cut to a 16 byte AES key, as in PaymentStorage
        if (key != null && key.length() == 64) {
            key = key.substring(0, 16);
        }
    }

    /**
     * Must run before read or write. The same seed always gives the same index in 0..4.
     */
    public synchronized void setIndexSeed(String indexSeed) {
        String seed = indexSeed == null ? "" : indexSeed;
        // Recomputes only when the seed differs from the last one, and a null seed is treated like
        // an empty one.
        if (!seed.equals(this.indexSeed)) {
            int source = Math.abs(seed.hashCode()) % 10;
            // Folds 0..9 into 0..4 by mirroring: 0..4 stay as they are, 5 becomes 4, 6 becomes 3
            // and so on until 9 becomes 0. For example, a remainder of 7 gives 10 - 7 - 1 = 2,
            // which is file VITAL2.
            this.index = source >= AMOUNT ? 10 - source - 1 : source;
            this.indexSeed = seed;
        }
    }

    public synchronized void write(DataStruct data) {
        try {
            String result = AESUtils.encryptAndBase64Encode(data.toJson(), key.getBytes(), key.getBytes());
            for (int i = 0; i < AMOUNT; i++) {
                // All five files are rewritten on every call, so a record left at another index
                // under an earlier seed is overwritten with random text.
                writeFile(i == index ? result : KeystoreStorage.createRandomStr(result.length()), i);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public synchronized DataStruct read() {
        String content = "";
        try {
            File file = new File(path, NAME + index);
            // A missing file or a failed decryption leaves content empty, which createFromJson
            // turns into an empty struct rather than null.
            if (file.exists()) {
                content = AESUtils.decryptBase64EncodeData(readFile(file), key.getBytes(), key.getBytes());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return DataStruct.createFromJson(content);
    }

    private String readFile(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            StringBuilder builder = new StringBuilder();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                // The chosen file holds Base64 text, so decoding each chunk on its own cannot
                // split a character.
                builder.append(new String(buffer, 0, count));
            }
            return builder.toString();
        } finally {
            in.close();
        }
    }

    private void writeFile(String content, int i) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(path, NAME + i));
        try {
            out.write(content.getBytes());
        } finally {
            out.close();
        }
    }

    /**
     * JSON fields: userId, accessKey and SSOToken; SSOTokenData stays null unless set.
     */
    public static class DataStruct {
        private static final String KEY_USER_ID = "userId";
        private static final String KEY_ACCESS_KEY = "accessKey";
        private static final String KEY_SSO_TOKEN = "SSOToken";

        public String userId = "";
        public String accessKey = "";
        public String SSOTokenData;

        public String toJson() {
            JSONObject register = new JSONObject();
            try {
                register.put(KEY_USER_ID, userId);
                register.put(KEY_ACCESS_KEY, accessKey);
                // A null SSOTokenData removes the key from the JSON, and createFromJson reads that
                // back as null.
                register.put(KEY_SSO_TOKEN, SSOTokenData);
                return register.toString();
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
            return "";
        }

        /**
         * accessKey is required; without it an empty struct is returned.
         */
        public static DataStruct createFromJson(String data) {
            DataStruct result = new DataStruct();
            if (TextUtils.isEmpty(data)) {
                return result;
            }
            try {
                JSONObject register = new JSONObject(data);
                result.accessKey = register.getString(KEY_ACCESS_KEY);
                if (!register.isNull(KEY_SSO_TOKEN)) {
                    result.SSOTokenData = register.getString(KEY_SSO_TOKEN);
                }
                if (!register.isNull(KEY_USER_ID)) {
                    result.userId = register.getString(KEY_USER_ID);
                }
                return result;
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
            // A parse failure discards any fields already read and returns a fresh empty struct.
            return new DataStruct();
        }
    }
}
