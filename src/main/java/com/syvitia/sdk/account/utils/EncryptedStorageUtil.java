/*
 * Stores one account record (an id, an access key and an optional SSO token JSON) AES-encrypted on
 * disk and reads it back. Writes spread the data over a set of numbered files in the app's files
 * directory: only the file at the seed-derived index holds the ciphertext, and every other file
 * gets a random string of the same length. setIndexSeed must run first, because it fills the list
 * of file numbers and picks the index that both write and read use. A separate version file
 * selects the cipher mode on read. A missing or unreadable version file, or the content "1", means
 * ECB. Reads try the files directory, then fall back to the cache directory and rewrite any
 * recovered record into the files directory.
 */
package com.syvitia.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.AESUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.RandomUtils;
import com.syvitia.util.SecretKeyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index, seed and file list are per-instance state, and the public methods are synchronized on the
 * instance so that a seed change cannot interleave with a read or write.
 */
public class EncryptedStorageUtil {
    private final static String TAG = "EncryptedStorageUtil";

    /**
     * 文件名
     */
    private final static String NAME = "VITAL";

    /**
     * 加密key
     */
    private final static String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

    /**
     * 版本文件内容
     */
    private final static String VERSION = "2";

    /**
     * Derived once in the constructor by mixing SECRET_KEY, and used both to encrypt and to
     * decrypt, so every read depends on the same derivation as the write.
     */
    private String key;

    /**
     * vital路径
     */
    private String path;

    /**
     * vital替换路径
     */
    private String cachePath;

    /**
     * 有效数据所在的index
     */
    private int index;

    private final static int AMOUNT = 10;

    /**
     * 储存key的文件路径列表
     */
    private List<Integer> list = new ArrayList<Integer>();

    /**
     * 保证index产生的参数
     */
    private String indexSeed = "";

    public EncryptedStorageUtil(Context context) {
        path = context.getFilesDir().toURI().getPath();
        cachePath = context.getCacheDir().toURI().getPath();
        SecretKeyHelper helper = new SecretKeyHelper();
        key = helper.mix(SECRET_KEY);
    }

    /**
     * The seed starts as "", so a first call with "" computes nothing: index stays 0 and the file
     * list stays empty. A null seed fails in generateIndex when its hashCode is taken.
     */
    public synchronized void setIndexSeed(String indexSeed) {
        if (!this.indexSeed.equals(indexSeed)) {
            this.index = generateIndex(indexSeed);
            this.indexSeed = indexSeed;
        }
    }

    /**
     * 由seed得到0~4之间的index
     */
    private int generateIndex(String seed) {
        // Worked example: a hashCode of -37 gives abs 37, then 37 % 10 = 7. Because 7 >= 5 it
        // becomes 10 - 7 - 1 = 2, so values 5..9 fold onto 4..0.
        int source = seed.hashCode();
        source = Math.abs(source) % 10;
        if (source >= 5) {
            source = 10 - source - 1;
        }
        // Fills in the file numbers 0 to 4 that writeData, deleteCacheData and readData iterate
        // over.
        for (int i = 0; i < 5; i++) {
            list.add(i);
        }
        return source;
    }

    /**
     * Serializes the record to JSON before encrypting. toJson returns "" if building the JSON
     * fails.
     */
    public synchronized void write(DataStruct data) {
        writeData(data.toJson());
    }

    /**
     * @param content 要写的内容
     * @return void
     */
    private void writeData(String content) {
        // Clears the cache-directory copy first, so after a write the files directory holds the
        // only stored set.
        deleteCacheData();
        // Writes version "2", so later reads use decrypt rather than decryptWithECB.
        writeVersionFile();
        String result;
        try {
            result = AESUtils.encrypt(content, key);
            int count = result.length();
            for (int i : list) {
                if (i == index) {
                    writeFile(result, i);
                } else {
                    // 其余文件写入等长的随机串作干扰
                    String intruduce = getRandomString(count);
                    writeFile(intruduce, i);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * 删除cache中的数据
     */
    private synchronized void deleteCacheData() {
        try {
            // Nothing in this class writes to the cache directory; those files are only read as a
            // fallback. The numbered cache files are deleted only when the cache version file
            // exists.
            File versionFile = new File(cachePath + "/VITAL");
            if (!versionFile.exists()) {
                return;
            }
            versionFile.delete();
            for (int index : list) {
                File file = new File(cachePath + "/VITAL" + index);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Never returns null, because createFromJson builds an empty record for empty or unparsable
     * input.
     */
    public synchronized DataStruct read() {
        return DataStruct.createFromJson(readData());
    }

    /**
     * @param path 读取的目录
     * @return String
     */
    private String readData(String path) {
        try {
            // Every numbered file must exist; a partial set counts as no data. With an empty list
            // this check passes trivially.
            for (int i : list) {
                if (!new File(path + "/VITAL" + i).exists()) {
                    return "";
                }
            }
            // readVersionFile returns "1" when the version file cannot be opened, so a set with no
            // version file is decrypted in ECB mode.
            String versionFlag = readVersionFile(path);
            boolean decryptWithECB = "1".equals(versionFlag);
            // Only the file at the seed-derived index is read; the other files only need to exist.
            String filePath = path + "/" + NAME + index;
            File file = new File(filePath);
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                StringBuilder sBuilder = new StringBuilder("");
                // Reads in 1024-byte chunks until read returns -1 (or 0), building up the stored
                // ciphertext text.
                int count = in.read(buffer);
                while (count > 0) {
                    sBuilder.append(new String(buffer, 0, count));
                    count = in.read(buffer);
                }
                String content = sBuilder.toString();
                String result;
                if (decryptWithECB) {
                    result = AESUtils.decryptWithECB(content, key);
                } else {
                    result = AESUtils.decrypt(content, key);
                }
                return result;
            } catch (StreamCorruptedException e) {
                return "";
            } catch (OptionalDataException e) {
                return "";
            } catch (FileNotFoundException e) {
                return "";
            } catch (IOException e) {
                return "";
            } finally {
                try {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                } catch (IOException e) {
                }
            }
        } catch (Exception exception) {
        }
        // Any other exception caught by the outer handler, including one from decryption if it
        // propagates, also ends here with "".
        return "";
    }

    /**
     * Trace: files directory incomplete → readData(path) returns "" → the cache copy decrypts →
     * writeData re-encrypts it into the files directory under the current index and deletes the
     * cache files.
     */
    private String readData() {
        String content = readData(path);
        if (TextUtils.isEmpty(content)) {
            content = readData(cachePath);
            if (!TextUtils.isEmpty(content)) {
                writeData(content);
            }
        }
        return content;
    }

    /**
     * Overwrites the version file with "2" each time. Open or write failures are ignored, leaving
     * any older version file in place.
     */
    private void writeVersionFile() {
        String filePath = path + "/" + NAME;
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(VERSION.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the file's text, or "1" when the file cannot be opened or read. An empty version
     * file returns "", which is not "1" and so selects decrypt.
     */
    private String readVersionFile(String path) {
        String filePath = path + "/" + NAME;
        File file = new File(filePath);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            StringBuilder sBuilder = new StringBuilder("");
            int count = in.read(buffer);
            while (count > 0) {
                sBuilder.append(new String(buffer, 0, count));
                count = in.read(buffer);
            }
            return sBuilder.toString();
        } catch (StreamCorruptedException e) {
        } catch (OptionalDataException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
            }
        }
        return "1";
    }

    /**
     * @param content 写入文件的内容
     * @param i       文件序号
     * @return void
     */
    private void writeFile(String content, int i) {
        // Targets the files directory only, truncating any previous content of that numbered file.
        String filePath = path + "/" + NAME + i;
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 生成随机字符串
     */
    private static String getRandomString(int count) {
        // Decoy text of exactly count characters drawn from upper- and lower-case letters and
        // digits.
        return RandomUtils.getRandomStringIncludeCaseAndNumber(count);
    }

    /**
     * JSON form of the stored record with three keys; createFromJson requires only the access key.
     */
    public static class DataStruct {
        private static final String KEY_IGG_ID = "IGGID";
        private static final String KEY_ACCESS_KEY = "accessKey";
        private static final String KEY_SSO_TOKEN = "SSOToken";

        public String iggId;
        public String accessKey;
        public String SSOTokenData;

        /**
         * SSOTokenData starts null. org.json drops a key put with a null value, so records without
         * a token are stored without the SSOToken key.
         */
        public DataStruct() {
            iggId = "";
            accessKey = "";
        }

        public String toJson() {
            JSONObject register = new JSONObject();
            try {
                register.put(KEY_IGG_ID, iggId);
                register.put(KEY_ACCESS_KEY, accessKey);
                register.put(KEY_SSO_TOKEN, SSOTokenData);
                return register.toString();
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
            return "";
        }

        public static DataStruct createFromJson(String data) {
            if (TextUtils.isEmpty(data)) {
                return new DataStruct();
            }

            DataStruct result = null;

            try {
                result = new DataStruct();
                JSONObject register = new JSONObject(data);
                // getString throws when accessKey is absent, and the catch below then returns an
                // empty record, so the id and token are discarded too.
                result.accessKey = register.getString(KEY_ACCESS_KEY);
                // isNull is true for both a missing key and a JSON null, so either one leaves the
                // field at its default.
                if (!register.isNull(KEY_SSO_TOKEN)) {
                    result.SSOTokenData = register.getString(KEY_SSO_TOKEN);
                }

                if (!register.isNull(KEY_IGG_ID)) {
                    result.iggId = register.getString(KEY_IGG_ID);
                }
                return result;
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }

            return new DataStruct();
        }

    }
}
