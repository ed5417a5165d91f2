package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small file read/write helpers; text is UTF-8.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Returns the whole file as text, or "" when it does not exist or cannot be read.
     */
    public static String readStringFromFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the length at open time; if the file grows meanwhile, the extra bytes are
            // not read.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int count;
            // read can return fewer bytes than asked, so loop until the buffer fills or read stops
            // returning data.
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) > 0) {
                offset += count;
            }
            // Decode only the bytes read, so a short read adds no trailing zero characters.
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(TAG, "readStringFromFile", e);
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content; returns false when writing fails.
     */
    public static boolean writeStringToFile(String filePath, String content) {
        FileOutputStream out = null;
        try {
            // false truncates at open, so a failed write can leave the file empty or partial.
            out = new FileOutputStream(filePath, false);
            // content must not be null; only IOException is caught here.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeStringToFile", e);
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Creates the file, and its parent folders, when it is missing. True when the file exists
     * afterwards.
     */
    public static boolean createFileIfNotExist(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        try {
            File parent = file.getParentFile();
            // If mkdirs fails, createNewFile throws IOException and false is returned.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Also false when the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            LogUtils.e(TAG, "createFileIfNotExist", e);
            return false;
        }
    }

    /**
     * Copies the stream into path + fileName (the folder is created when missing); returns the
     * file, or null when writing fails. The stream is not closed here.
     */
    public static File writeSDFromInput(String path, String fileName, InputStream input) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            // Overwrites any existing file of that name.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            // A failure part-way leaves a partial file on disk and returns null.
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeSDFromInput", e);
            return null;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
