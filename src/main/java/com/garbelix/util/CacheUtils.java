/*
 * Three asynchronous cache operations submit a task through SDKTask.excuteForFrequently and report
 * to their listener, with GPCException.noneException() on success. A read turns a file into a
 * string, a write turns a string into a file, and a clear deletes a folder tree. Reads and writes
 * use UTF-8, and the clear walks the tree depth-first through delete.
 */
package com.garbelix.util;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.error.UnderlyingErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File cache reads and writes on an SDK worker thread; listeners are called on that thread. A
 * failure is reported as LOCAL_DATA_INVALID_ERROR (7000).
 */
public class CacheUtils {
    private static final String TAG = "CacheUtils";

    public interface ReadCacheListener {
        void onComplete(GPCException ex, String cacheData);
    }

    public interface WriteCacheListener {
        void onComplete(GPCException ex, boolean isSuccess);
    }

    public interface ClearCacheListener {
        void onComplete(GPCException ex, boolean isSuccess);
    }

    private static GPCException failure(String situation) {
        // The error code is turned into its string form by concatenation, with situation as the
        // message.
        return GPCException.exception("" + UnderlyingErrorCode.ServiceErrorCode.LOCAL_DATA_INVALID_ERROR, situation);
    }

    /**
     * A missing file gives "" with an error.
     */
    public static void readCacheAync(final String filePath, final ReadCacheListener listener) {
        new SDKTask().excuteForFrequently(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() {
                File file = new File(filePath);
                if (!file.exists()) {
                    listener.onComplete(failure("cache not exist"), "");
                    return null;
                }
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // The buffer is sized once from the file length; the loop is needed because a
                    // single read may return fewer bytes than asked.
                    byte[] data = new byte[(int) file.length()];
                    int offset = 0;
                    while (offset < data.length) {
                        int read = in.read(data, offset, data.length - offset);
                        // -1 means the file ended before the expected length, for example after it
                        // was truncated, so the loop stops with offset short of data.length.
                        if (read < 0) break;
                        offset += read;
                    }
                    // Decoding only offset bytes keeps unfilled zero bytes out of the string when
                    // the file came up short.
                    listener.onComplete(GPCException.noneException(), new String(data, 0, offset, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    LogUtils.e(TAG, "readCacheAync", e);
                    listener.onComplete(failure("read cache failed"), "");
                } finally {
                    IOUtils.closeQuietly(in);
                }
                return null;
            }
        }, null);
    }

    /**
     * Missing parent folders are created; an existing file is replaced.
     */
    public static void writeCacheAync(final String filePath, final String content, final WriteCacheListener listener) {
        new SDKTask().excuteForFrequently(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() {
                FileOutputStream out = null;
                try {
                    File file = new File(filePath);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // The mkdirs result is ignored; if it fails, opening the stream throws and
                        // the catch reports the failure.
                        parent.mkdirs();
                    }
                    out = new FileOutputStream(file, false);
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    listener.onComplete(GPCException.noneException(), true);
                } catch (Exception e) {
                    LogUtils.e(TAG, "writeCacheAync", e);
                    listener.onComplete(failure("write cache failed"), false);
                } finally {
                    IOUtils.closeQuietly(out);
                }
                return null;
            }
        }, null);
    }

    /**
     * Deletes the folder and everything in it; a folder that does not exist counts as cleared.
     */
    public static void clearSpecifiedCacheAync(final String dirPath, final ClearCacheListener listener) {
        new SDKTask().excuteForFrequently(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() {
                // success reflects only the top entry's delete; a child that could not be removed
                // leaves the folder non-empty, so that delete fails too.
                boolean success = delete(new File(dirPath));
                listener.onComplete(success ? GPCException.noneException() : failure("clear cache failed"), success);
                return null;
            }
        }, null);
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file, so files skip the loop and are deleted directly;
        // child results are ignored because a leftover child makes the parent's delete fail
        // anyway.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
