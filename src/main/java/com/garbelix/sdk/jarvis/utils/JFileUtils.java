/*
 * Static helpers for files on Android. They create and delete files and directories, hash file
 * content to an MD5 hex string, extract zip entries into a directory or into one file through a
 * temporary path, gzip-compress a file, read and write text and bytes, derive names and extensions
 * from paths, copy and move files, and measure sizes and free space. The create and delete helpers
 * build on each other: createFile calls createDir for the parent, and the extract and write
 * methods call createFile or createDirectory before opening output streams. Some methods report
 * failure with a boolean, null or empty result and log through JLogUtils; others throw IOException
 * or Exception. The class holds only constants, so no state is shared between calls.
 */
package com.garbelix.sdk.jarvis.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具类
 */

public final class JFileUtils {

    /**
     * Passed as the tag in this class's JLogUtils calls.
     */
    private static final String TAG = "FileUtils";

    /**
     * 最大文件名长度
     */
    public static final int MAX_FILE_NAME_LENGTH = 127;

    /**
     * sdcrad最小需要的空闲空间
     */
    public static final int MIN_DISK_FREE_SPACE = 200;

    /**
     * 磁盘空间单位之MB
     */
    public static final int DISK_SPACE_UNIT_MB = 1024 * 1024;
    /**
     * 磁盘空间单位之KB
     */
    private static final int DISK_SPACE_UNIT_KB = 1024;
    /**
     * 磁盘空间单位之GB
     */
    private static final int DISK_SPACE_UNIT_GB = 1024 * 1024 * 1024;

    /**
     * 没有名字的文件名
     */
    public static final String DEFAULT_FILE_NAME = "ImageSDCardCacheFile.jpg";
    /**
     * 文件扩展名的间隔符
     */
    public static final String FILE_EXTENSION_SEPARATOR = ".";

    /**
     * 此类无法实例化
     */
    private JFileUtils() {

    }

    /**
     * 删除路径path下的单个文件
     *
     * @param path 文件绝对路径
     */
    public static void deleteFile(String path) throws IOException {
        // A null or empty path is ignored without error, so callers need not check it first.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        deleteFile(file);
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) throws IOException {
        // A null or missing file is not an error here; only an existing directory or a failed
        // delete throws.
        if (file == null) {
            return;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                // Directories are refused so that a call meant for one file never removes a
                // directory; directory trees go through deleteDirectory instead.
                throw new IOException("target file is directory:" + file.getAbsolutePath());
            }
            boolean delete = file.delete();
            if (!delete) {
                throw new IOException("fail to delete dir:" + file.getAbsolutePath());
            }
        }
    }

    /**
     * 删除path路径单个文件或者文件夹
     *
     * @param path 文件或者文件夹绝对路径
     * @return true if delete all files ok, otherwise return false
     */
    public static boolean deleteFileNoException(String path) {
        // Null and nonexistent paths both count as success, because there is nothing left to
        // delete.
        if (path == null) {
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                return file.delete();
            }
            // Anything that exists and is not a regular file is passed to deleteDirectory, which
            // removes its contents depth-first before the directory itself.
            return deleteDirectory(path);
        }
        return true;
    }

    /**
     * 创建文件
     *
     * @param file 文件对象
     */
    public static void createFile(File file) throws IOException {
        // The parent chain is created first because createNewFile fails when the parent directory
        // is missing.
        if (!file.exists()) {
            createDir(file.getParentFile());
            // createNewFile returns false when something appeared at the path after the exists()
            // check; that case is reported as an IOException.
            boolean newFile = file.createNewFile();
            if (!newFile) {
                throw new IOException("fail to create file:" + file.getAbsolutePath());
            }
        } else {
            // An existing regular file is accepted as it is, and its content is not truncated.
            if (file.isDirectory()) {
                throw new IOException(
                        "cannot create file, the file to create is a directory:" + file.getAbsolutePath());
            }
        }
    }

    /**
     * 创建文件夹
     *
     * @param path 文件夹絶対路径
     */
    public static File createDir(String path) throws IOException {
        // Returns the File so callers can keep using it; failures throw exactly as in
        // createDir(File).
        File dir = new File(path);
        createDir(dir);
        return dir;
    }

    /**
     * 创建文件夹
     *
     * @param dir 文件夹
     */
    public static void createDir(File dir) throws IOException {
        // An existing regular file at the path is an error, not something to treat as the
        // directory.
        if (dir.exists() && !dir.isDirectory()) {
            throw new IOException("the dir:" + dir.getAbsolutePath() + " to create is an existing file");
        }
        // mkdirs can return false when another thread or process created the directory at the same
        // moment; the isDirectory check accepts that case, so only a real failure throws.
        if (!dir.exists() && !dir.mkdirs()&&!dir.isDirectory()) {
            throw new IOException("cannot create dir:" + dir.getAbsolutePath());
        }
    }

    /**
     * 创建文件夹
     *
     * @param path 文件夹絶対路径
     */
    public static File createDirectory(String path) {

        // Wraps createDir but logs the IOException and returns null instead of throwing;
        // extractFiles and moveFile call it and ignore the result.
        try {
            return JFileUtils.createDir(path);
        } catch (IOException e) {
            JLogUtils.d(TAG, Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * 获取文件的MD5值
     *
     * @param file
     * @param readByte 读缓存大小
     * @return
     */
    public static String getFileMD5(File file, int readByte) {
        // A null, missing or non-regular file returns null before any stream is opened. readByte
        // sets both the buffer size and the most bytes taken per read.
        if (file == null
                || !file.exists()
                || !file.isFile()) {
            JLogUtils.d(TAG, "getFileMD5(readByte) return null");
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[readByte];
        int len;
        try {
            JLogUtils.d(TAG, "getFileMD5(readByte) MessageDigest start readByte:" + readByte);
            digest = MessageDigest.getInstance("MD5");
            JLogUtils.d(TAG, "getFileMD5(readByte) MessageDigest success");
            in = new FileInputStream(file);
            JLogUtils.d(TAG, "getFileMD5(readByte) file md5 start");
            // The last read usually returns fewer than readByte bytes, so only the first len bytes
            // of the buffer are fed to the digest.
            while ((len = in.read(buffer, 0, readByte)) != -1) {
                digest.update(buffer, 0, len);
            }
            JLogUtils.d(TAG, "getFileMD5(readByte) file md5 over");
        } catch (FileNotFoundException e) {
            JLogUtils.e(TAG, "FileNotFoundException getFileMD5(readByte)", e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            JLogUtils.e(TAG, "NoSuchAlgorithmException getFileMD5(readByte)", e);
            return null;
        } catch (IOException e) {
            JLogUtils.e(TAG, "IOException getFileMD5(readByte)", e);
            return null;
        } finally {
            // The stream is closed on the success and error paths alike; a close failure is only
            // logged and does not discard the finished digest.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    JLogUtils.e(TAG, "close IOException getFileMD5(readByte)", e);
                }
            }
        }
        // This line is reached only when no catch returned, so digest is set here. The 16-byte MD5
        // becomes 32 lowercase hex characters.
        return toHexString(digest.digest());
    }

    /**
     * 获取文件的MD5值
     *
     * @param file
     * @return
     */
    public static String getFileMD5(File file) {
        // Same procedure as the overload above, with a fixed 1024-byte buffer.
        if (file == null
                || !file.exists()
                || !file.isFile()) {
            JLogUtils.d(TAG, "getFileMD5() return null");
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            JLogUtils.d(TAG, "getFileMD5() MessageDigest start");
            digest = MessageDigest.getInstance("MD5");
            JLogUtils.d(TAG, "getFileMD5() MessageDigest success");
            in = new FileInputStream(file);
            JLogUtils.d(TAG, "getFileMD5() file md5 start");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            JLogUtils.d(TAG, "getFileMD5() file md5 over");
        } catch (FileNotFoundException e) {
            JLogUtils.e(TAG, "FileNotFoundException", e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            JLogUtils.e(TAG, "NoSuchAlgorithmException", e);
            return null;
        } catch (IOException e) {
            JLogUtils.e(TAG, "IOException", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    JLogUtils.e(TAG, "close IOException", e);
                }
            }
        }
        return toHexString(digest.digest());
    }

    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two characters, high nibble first. For byte 0xA7 (-89 as a Java byte): (b
     * & 0xf0) >>> 4 = 10 gives 'a', and b & 0x0f = 7 gives '7', so the result is "a7". Masking
     * before the shift drops the sign extension of negative bytes.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 删除目录(文件夹)以及目录下的文件
     *
     * @param path 被删除目录的文件路径
     * @return 目录删除成功返回true, 否则返回false
     */
    public static boolean deleteDirectory(String path) {
        // flag starts true, so an empty directory goes straight to the final delete.
        boolean flag = true;
        JLogUtils.d(TAG, "删除文件夹路径：" + path);
        // File drops a trailing separator when it normalises the path, so the File built below
        // names the same directory either way.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        // A missing path or a regular file returns false; deleteFileNoException sends regular
        // files to File.delete instead.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            JLogUtils.d(TAG, "如果dir对应的文件不存在，或者不是一个目录，则退出");
            return false;
        }
        // listFiles returns null on an I/O error. That case is treated like an empty listing, and
        // the directory delete below then decides the result.
        File[] files = dirFile.listFiles();
        if (files != null) {
            // Files are deleted directly and subdirectories recursively. The first failure stops
            // the loop, leaving the remaining entries in place.
            for (File file : files) {
                if (file.isFile()) {
                    flag = file.delete();
                } else {
                    flag = deleteDirectory(file.getAbsolutePath());
                }
                if ((!flag)) {
                    break;
                }
            }
        }
        if (flag) {
            JLogUtils.d(TAG, "所有文件(包括子目录)已删除，删除父文件夹");
            // The directory itself is removed only after all children are gone, because
            // File.delete cannot remove a non-empty directory.
            return dirFile.delete();
        }
        JLogUtils.d(TAG, "删除文件失败");
        return false;
    }

    /**
     * 解压缩zip文件到path
     *
     * @param zipPath 文件源路径
     * @param folderName 待解压文件夹名称（e.g. a/b/c/file.h，则folderName为a/b/c/file.h）
     * @param destFilePath 解压后路径
     * @return 解压是否成功
     * @throws Exception 解压遇到异常
     */
    public static boolean extractFiles(String zipPath, String folderName, String destFilePath)
            throws Exception {
        // Same extraction without a progress callback.
        return extractFiles(zipPath, folderName, destFilePath, null);
    }

    /**
     * 解压缩zip文件到path
     *
     * @param zipPath 文件源路径
     * @param folderName 待解压文件夹名称
     * @param destFilePath 解压后文件路径
     * @return 解压是否成功
     * @throws Exception
     */
    public static boolean extractFiles(String zipPath, String folderName, String destFilePath,
                                       JIExtractCallback callback) throws Exception {

        JLogUtils.d("Extract zip file : " + zipPath + ", folder : " + folderName + " to " + destFilePath);

        try {
            // Opens the archive once, extracts every entry under folderName into destFilePath,
            // then writes the .nomedia and .icr_extracted marker files.
            ZipFile zipFile = new ZipFile(zipPath);

            boolean isRenamed = true;
            try {
                Enumeration enumeration = zipFile.entries();
                ZipEntry zipEntry;
                byte[] buffer = new byte[32 * 1024];
                int progress = 0;
                // The two extra steps cover the work after the entry loop. With 3 entries, total
                // is 5: the entries report 0, 1 and 2, the end of the loop reports 3, the .nomedia
                // step reports 4, and the finish reports 5 of 5.
                int total = zipFile.size() + 2;

                while (enumeration.hasMoreElements()) {
                    if (callback != null) {
                        // Progress advances once for every entry, including entries skipped by the
                        // prefix test below.
                        callback.onProgressUpdate(progress++, total);
                    }
                    zipEntry = (ZipEntry) enumeration.nextElement();
                    // Backslashes in entry names are turned into the platform separator before the
                    // prefix test.
                    String targetPath
                            = zipEntry.getName().replace("\\", File.separator);
                    if (!targetPath.startsWith(folderName)) {
                        continue;
                    }

                    // startsWith above guarantees indexOf is 0, so this removes the prefix. With
                    // folderName "res/" and entry "res/img/a.png", the result is "img/a.png"; an
                    // entry named exactly "res/" gives "" and is skipped next.
                    targetPath = targetPath.substring(targetPath.indexOf(folderName) + folderName.length());

                    if (targetPath == null || targetPath.trim().equalsIgnoreCase("")) {
                        continue;
                    }

                    // With destFilePath "/data/out", the relative path "img/a.png" becomes
                    // "/data/out/img/a.png".
                    targetPath = destFilePath + File.separator + targetPath;

                    // Canonical paths resolve ".." segments. An entry such as "res/../../x" would
                    // land outside destFilePath, so the whole extraction stops with an
                    // IOException.
                    if (!isInsideDir(new File(destFilePath + File.separator), new File(targetPath))) {
                        throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
                    }

                    // If createDirectory fails it only logs, and the missing parent then makes
                    // createNewFile throw further down.
                    int index = targetPath.lastIndexOf(File.separator);
                    String targetParentPath = targetPath.substring(0, index);
                    if (!new File(targetParentPath).exists()) {
                        createDirectory(targetParentPath);
                    }

                    File targetFile = new File(targetPath);
                    // Directory entries only create the directory; they have no data to write.
                    if (zipEntry.isDirectory()) {
                        if (!targetFile.exists()) {
                            createDirectory(targetPath);
                        }
                        continue;
                    }

                    // An existing file is kept here and truncated when FileOutputStream opens it
                    // below, so its old content is overwritten.
                    if (!targetFile.exists()) {
                        if (!targetFile.createNewFile()) {
                            throw new IOException("Can NOT create target file!");
                        }
                    }

                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = zipFile.getInputStream(zipEntry);
                        // The file was created just above, so this runs only if it disappeared in
                        // between.
                        if (!targetFile.exists()) {
                            createFile(targetFile);
                        }
                        fos = new FileOutputStream(targetFile);
                        int readLen;
                        while ((readLen = is.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, readLen);
                        }
                        fos.flush();
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Progress tick for the end of the entry loop.
                if (callback != null) {
                    callback.onProgressUpdate(progress++, total);
                }

                // Android's media scanner skips directories that contain a .nomedia file.
                // createFile keeps an existing one, and a failure aborts the extraction.
                File nomediaFile = new File(destFilePath + "/.nomedia");
                try {
                    JLogUtils.d(TAG, "Create nomedia file : " + nomediaFile.toString());
                    createFile(nomediaFile);
                } catch (IOException e) {
                    JLogUtils.e(TAG, "Create nomedia file failed!\n" + Log.getStackTraceString(e));
                    throw e;
                }

                if (callback != null) {
                    callback.onProgressUpdate(progress++, total);
                }

                // isRenamed is true only when renameTo on destFilePath returns true and the folder
                // still exists. Otherwise a plain Exception is thrown, which the IOException
                // handler at the end neither logs nor catches.
                isRenamed = new File(destFilePath).renameTo(new File(destFilePath)) && new File(destFilePath).exists();

                if (!isRenamed) {
                    JLogUtils.e(TAG, "Rename folder failed!");
                    throw new Exception("Rename failed");
                }

                // createNewFile returns false when the marker already exists; the result is only
                // logged and never treated as a failure.
                JLogUtils.d(TAG, ".icr_extracted create result = " + new File(destFilePath, ".icr_extracted").createNewFile());

                if (callback != null) {
                    // The last update always reports total of total, whatever value progress has
                    // reached.
                    callback.onProgressUpdate(total, total);
                }
                JLogUtils.d(TAG, "Extract " + zipPath + " finished, rename result = " + isRenamed);

            } finally {
                // The archive is closed on every path out of the inner block, including
                // exceptions.
                zipFile.close();
            }
            return isRenamed;
        } catch (IOException e) {
            JLogUtils.e(TAG, "Extract failed!\n" + Log.getStackTraceString(e));
            // IOExceptions are logged with their stack trace and then rethrown unchanged to the
            // caller.
            throw e;
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links. A target equal to the base
     * counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        if (target.equals(base)) {
            return true;
        }
        // The separator stops a sibling from matching: with base "/data/out", the target
        // "/data/out2/x" does not start with "/data/out/", so the result is false.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }

    /**
     * 解压zip文件
     *
     * @param zipPath 文件源路径
     * @param fileInZip zip中校验文件路径（e.g. a/b/c/file.h，则fileInZip为a/b/c/file.h）
     * @param destFilePath 解压后文件路径
     * @throws Exception
     */
    public static void extractFile(String zipPath, String fileInZip, String destFilePath)
            throws Exception {

        // fileInZip must name a single file: not null, not empty and without a trailing separator.
        // The same rule applies to destFilePath.
        if (fileInZip == null || fileInZip.isEmpty() || fileInZip.endsWith(File.separator)) {
            throw new Exception("Invalid fileInZip " + fileInZip);
        }
        if (destFilePath == null || destFilePath.isEmpty() || destFilePath.endsWith(File.separator)) {
            throw new Exception("Invalid destFilePath " + destFilePath);
        }

        boolean isRenamed = true;
        // format file relative path "/path/to/file" to "path/to/file"
        String formatedFileInZip = fileInZip;
        // Entry names in the archive are relative, so leading separators are removed: "/a/b.txt"
        // becomes "a/b.txt".
        while (formatedFileInZip != null && formatedFileInZip.startsWith(File.separator)) {
            formatedFileInZip = formatedFileInZip.substring(1);
        }

        // Data goes to a sibling temporary path first, so destFilePath is replaced only after a
        // full write. "/x/conf.json" writes to "/x/conf.json_Tmp".
        String destTempPath = destFilePath + "_Tmp";
        JLogUtils.d(TAG, "Extract zip file : " + zipPath + ", file : " + fileInZip + " to " + destFilePath + ",temp path : " + destTempPath);

        File destTmp = new File(destTempPath);
        try {
            // A leftover temporary file from an earlier run is removed, so destTmp.exists() later
            // means this call wrote it.
            if (destTmp.exists()) {
                if (destTmp.isFile()) {
                    deleteFile(destTmp);
                } else {
                    deleteDirectory(destTempPath);
                }
            }

            // The temporary path shares its parent with the destination, so the rename below stays
            // inside one directory.
            createDir(destTmp.getParentFile());
        } catch (IOException e) {
            JLogUtils.e(TAG, "Extract prepare failed" + Log.getStackTraceString(e));
            throw e;
        }

        ZipFile zipFile;
        try {
            zipFile = new ZipFile(zipPath);
        } catch (IOException e) {
            JLogUtils.e(TAG, "Extract open file failed" + Log.getStackTraceString(e));
            throw e;
        }

        // The loop does not stop at the first match. If several entries carry the same name, each
        // one truncates and rewrites the temporary file, so the last one wins.
        Enumeration enumeration = zipFile.entries();
        byte[] buffer = new byte[32 * 1024];
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
            String targetPath = zipEntry.getName().replace("\\", File.separator);

            // Only an exact name match is extracted; if no entry matches, destTmp is never created
            // and the extraction fails below before the old file is touched.
            if (!targetPath.equals(formatedFileInZip)) {
                continue;
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = zipFile.getInputStream(zipEntry);

                // createFile also builds any missing parent directories; it runs only for the
                // first matching entry.
                if (!destTmp.exists()) {
                    createFile(destTmp);
                }

                fos = new FileOutputStream(destTmp);
                int readLen;
                while ((readLen = is.read(buffer, 0, buffer.length)) != -1) {
                    fos.write(buffer, 0, readLen);
                }
                fos.flush();
            } catch (IOException e) {
                JLogUtils.e(TAG, "Extract write file failed" + Log.getStackTraceString(e));
                throw e;
            } finally {
                // Both streams are closed whether or not the copy failed; close errors are only
                // printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        try {
            // A failure to close the archive is printed, not thrown, so it does not block the
            // replacement below.
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File destFile = new File(destFilePath);
        if (!destTmp.exists()) {
            JLogUtils.e(TAG, "Entry not found in zip: " + fileInZip);
            throw new Exception("Rename failed");
        }
        try {
            // The old destination is deleted only after the temporary file exists. A missing
            // destination is fine, and a directory there raises an IOException.
            deleteFile(destFilePath);
        } catch (IOException e) {
            JLogUtils.e(TAG, "Extract write file failed" + Log.getStackTraceString(e));
            throw e;
        }

        // Success also requires the destination to exist after the rename; otherwise an Exception
        // is thrown and the temporary file stays in place.
        isRenamed = destTmp.renameTo(destFile) && new File(destFilePath).exists();
        if (!isRenamed) {
            JLogUtils.e(TAG, "Rename file failed!");
            throw new Exception("Rename failed");
        }

        JLogUtils.d(TAG, "Extract " + zipPath + " finished, rename result = " + isRenamed);
    }

    /**
     * 对文件进行zip压缩
     *
     * @param input  原文件
     * @param output 压缩后的文件
     * @return 是否压缩成功
     */
    public static boolean zip(File input, File output) {
        // Writes GZIP data, which is one compressed stream rather than a zip archive with entries.
        // Any exception sets the result to false.
        boolean flag = true;
        GZIPOutputStream gzip = null;
        FileInputStream fis = null;
        try {
            // The output file is created or truncated before the input is opened, so a missing
            // input leaves an empty or partial output behind with a false result.
            gzip = new GZIPOutputStream(new FileOutputStream(output));
            fis = new FileInputStream(input);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                gzip.write(buf, 0, len);
            }
        } catch (Exception e) {
            flag = false;
            JLogUtils.e(TAG, "", e);
        } finally {
            // The gzip stream is closed before the input; GZIPOutputStream writes its trailer only
            // on finish or close, and finish is not called above.
            JIOUtils.closeQuietly(gzip);
            JIOUtils.closeQuietly(fis);
        }
        return flag;
    }

    /**
     * 向文件写入字符串
     *
     * @param filePath 文件路径
     * @param content 字符串
     * @return 是否写入成功
     */
    public static boolean writeToFile(String filePath, String content) {
        // Appends content followed by "\n", creating the file and its parent directories if
        // needed. Returns false on any exception. FileWriter encodes the text with the platform
        // default charset.
        File file = new File(filePath);
        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                createFile(file);
            }
            // The true flag opens the file in append mode, so earlier content stays.
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.append(content).append("\n");
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 向文件写入字节数组
     *
     * @param filePath
     * @param content
     * @return
     */
    public static boolean writeToFile(String filePath, byte[] content) {
        // Replaces the whole file with the bytes. Returns false on any exception, including a
        // directory at the path.
        File file = new File(filePath);
        BufferedOutputStream writer = null;
        try {
            if (!file.exists()) {
                createFile(file);
            } else {
                // Deleting an existing file first means the append-mode stream below starts from
                // an empty file; FileOutputStream creates the file again.
                deleteFile(file);
            }
            writer = new BufferedOutputStream(new FileOutputStream(file, true));
            writer.write(content);
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 读取文件转换byte[]
     *
     * @param filePath 文件路径
     * @return 文件内容
     */
    public static byte[] readFromFileByteArray(final String filePath) throws IOException {
        // A missing file throws FileNotFoundException, and read errors are rethrown after being
        // printed.
        byte[] buffer = null;
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // The buffer is pre-sized to the file length, so a file read in one pass does not need to
        // grow it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];
            int length;
            // Reads in 1024-byte chunks until read returns -1 at end of file.
            while (-1 != (length = in.read(buf, 0, buf.length))) {
                bos.write(buf, 0, length);
            }
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bos.close();
        }
        return buffer;
    }

    /**
     * 向SD卡文件写入字符串，覆盖方式写入
     *
     * @param filePath 文件路径
     * @param content  字符串内容
     * @return 写字符串是否成功
     */
    public static boolean writeToSDCardFile(String filePath, String content) {
        // Overwrites the file: FileWriter with append false truncates it. A trailing "\n" is still
        // added after the content.
        File file = new File(filePath);
        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                createFile(file);
            }
            writer = new BufferedWriter(new FileWriter(file, false));
            writer.append(content).append("\n");
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 读取SD卡中文本文件
     *
     * @param filePath 文件路径
     * @return 文本内容
     */
    public static String readTxtFile(String filePath) {

        // Lines are joined with no separator, so a file holding "a\nb" returns "ab". A directory
        // or an IOException, such as a missing file, yields the text read so far, possibly "".
        StringBuilder content = new StringBuilder();

        File file = new File(filePath);

        // A directory path returns an empty string after logging.
        if (file.isDirectory()) {
            JLogUtils.d(TAG, "The File doesn't not exist.");
        } else {

            InputStream input = null;
            try {
                input = new FileInputStream(file);

                InputStreamReader stream = new InputStreamReader(
                        input);
                BufferedReader buffer = new BufferedReader(stream);

                String line;
                // readLine strips the line terminators, and nothing is put back in their place.
                while ((line = buffer.readLine()) != null) {
                    content.append(line);
                }
                stream.close();
                buffer.close();
            } catch (IOException e) {
                JLogUtils.e(TAG, Log.getStackTraceString(e));
            } finally {
                // This close covers the path where readLine throws before the explicit closes
                // above.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        String value = content.toString();
        return value;
    }

    /**
     * 读取assets中文本文件
     *
     * @param context  Context
     * @param filePath 文件路径
     * @return 文本内容
     */
    public static String readTxtFileFromAssets(Context context, String filePath) {
        // Reads from the APK's assets with the same line joining. Any exception is logged, and the
        // text read so far is returned.
        StringBuilder content = new StringBuilder();
        InputStreamReader stream = null;
        try {
            stream = new InputStreamReader(
                    context.getResources().getAssets().open(filePath));
            BufferedReader buffer = new BufferedReader(stream);
            String line;
            while ((line = buffer.readLine()) != null) {
                content.append(line);
            }
            stream.close();
            buffer.close();
        } catch (Exception e) {
            JLogUtils.e(TAG, "read asset file failed:\n" + Log.getStackTraceString(e));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    JLogUtils.e(TAG, "close input stream failed:\n" + Log.getStackTraceString(e));
                }
            }
        }
        return content.toString();
    }

    /**
     * 根据文件路径获取文件名称
     *
     * @param filePath 文件路径
     * @return 非字母数字字符替换为“_”后的文件名
     */
    public static String getFileName(String filePath) {
        // The whole path is sanitised, not only its last segment. For "/a/b.jpg", every non-word
        // character becomes "_", giving "_a_b_jpg", and the extension is appended: "_a_b_jpg.jpg".
        // A null or empty path gives DEFAULT_FILE_NAME.
        if (TextUtils.isEmpty(filePath)) {
            return DEFAULT_FILE_NAME;
        }

        String extension = getFileExtension(filePath);

        // Only the last 127 characters of the path are kept, so the result can exceed 127 once the
        // extension is appended.
        filePath = (filePath.length() > MAX_FILE_NAME_LENGTH) ? filePath.substring(
                filePath.length() - MAX_FILE_NAME_LENGTH, filePath.length()) : filePath;
        //替换所有非字母和非数字的内容
        filePath = filePath.replaceAll("[\\W]", "_");

        // The extension is sanitised the same way before it is appended after the dot.
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.replaceAll("[\\W]", "_");
            filePath = filePath + FILE_EXTENSION_SEPARATOR + extension;
        }
        return filePath;
    }

    /**
     * 根据文件路径获取文件后缀名
     *
     * @param filePath 文件路径
     * @return 获取“.”到最后一个字符串
     */
    public static String getFileExtension(String filePath) {
        // A null or empty input is returned unchanged, not converted to "".
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        int extractPosition = filePath.lastIndexOf(FILE_EXTENSION_SEPARATOR);
        // A dot inside a directory name is not an extension: in "/a.b/c" the separator at 4
        // follows the dot at 2, so the result is "". "x.tar.gz" gives "gz", and "a." gives "".
        int sepPosition = filePath.lastIndexOf(File.separator);

        if (extractPosition == -1) {
            return "";
        }

        return (sepPosition >= extractPosition) ? "" :
                filePath.substring(extractPosition + 1);
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS) {
        // The pattern "##.0" always prints one decimal, and each tier divides by a power of 1024.
        // 500 gives "500.0B", 1536 gives "1.5K", and 2621440 gives "2.5M". Zero and negative sizes
        // give "0.0B".
        DecimalFormat df = new DecimalFormat("##.0");
        String fileSizeString;
        if (fileS <= 0)
            fileSizeString = "0.0B";
        else if (fileS < DISK_SPACE_UNIT_KB)
            fileSizeString = df.format((double) fileS) + "B";
        else if (fileS < DISK_SPACE_UNIT_MB)
            fileSizeString = df.format(fileS / (double) DISK_SPACE_UNIT_KB) + "K";
        else if (fileS < DISK_SPACE_UNIT_GB)
            fileSizeString = df.format(fileS / (double) DISK_SPACE_UNIT_MB) + "M";
        else
            fileSizeString = df.format(fileS / (double) DISK_SPACE_UNIT_GB) + "G";
        return fileSizeString;
    }


    /**
     * 得到不不带扩展名的文件名
     *
     * @param fullPath 文件绝对路径
     * @return 不带拓展名的文件名
     */
    public static String getFileNameWithoutEx(String fullPath) {
        // Only the last path segment is used, cut at its last dot: "/a/b.tar.gz" gives "b.tar",
        // and ".hidden" gives "" because the dot is at index 0. A null or empty input returns
        // null.
        if (fullPath == null || fullPath.isEmpty()) {
            return null;
        }
        File file = new File(fullPath);
        String fileName = file.getName();
        if (fileName != null && !fileName.isEmpty()) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > -1 && (dotIndex) < (fileName.length())) {
                fileName = fileName.substring(0, dotIndex);
            }
        }
        return fileName;
    }

    /**
     * 截取文件的扩展名
     *
     * @param filename
     * @return
     */
    public static String getExtensionName(String filename) {
        // Works on the whole string rather than the last segment. With no dot, or a dot as the
        // last character, the input is returned unchanged: "a.txt" gives "txt", while "readme" and
        // "a." come back as they are.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 移动文件
     *
     * @param oldFilePath 原文件路径
     * @param destDirPath 父文件夹
     * @param newFileName 新文件名
     * @return true if rename ok, otherwise return false
     */
    public static boolean moveFile(String oldFilePath, String destDirPath, String newFileName) {
        // Only existing regular files are moved, through File.renameTo, whose boolean is the
        // result.
        File fromFile = new File(oldFilePath);
        if (!fromFile.exists() || !fromFile.isFile()) {
            return false;
        }
        File destDir = new File(destDirPath);
        if (!destDir.exists()) {
            // A failure here is only logged, and the rename below then returns false.
            JFileUtils.createDirectory(destDirPath);
        }
        String extensionName = getFileExtension(fromFile.getName());
        // newFileName is used only when the source has an extension. "/a/p.jpg" with destination
        // "/b" and name "q" becomes "/b/q.jpg", while "/a/p" keeps its name as "/b/p".
        if (TextUtils.isEmpty(extensionName) || TextUtils.isEmpty(newFileName)) {
            String newFilePath = destDirPath + File.separator + fromFile.getName();
            File newFile = new File(newFilePath);
            return fromFile.renameTo(newFile);
        } else {
            String newFilePath = destDirPath + File.separator + newFileName + "." + extensionName;
            File newFile = new File(newFilePath);
            return fromFile.renameTo(newFile);
        }
    }

    /**
     * copy文件夹到指定目录
     *
     * @param fromDir      　copy出的文件夹路径
     * @param toDir        　copy到的文件夹路径
     * @return 拷贝是否成功
     */
    public static boolean copyDir(String fromDir, String toDir) {
        // Copies a directory tree, creating the destination with mkdirs. copyFile truncates
        // existing target files, so they are overwritten.
        File from = new File(fromDir);
        File to = new File(toDir);
        if (!from.isDirectory()) {
            return false;
        }
        if (!to.isDirectory()) {
            if (!to.mkdirs()) {
                return false;
            }
        }
        boolean success = true;
        File[] listFiles = from.listFiles();
        // A failed file is logged and skipped; the copy goes on, and the method returns false at
        // the end.
        for (File file : listFiles) {
            File targetFile = new File(to, file.getName());
            if (file.isFile()) {
                if (!copyFile(file, targetFile)) {
                    JLogUtils.e(TAG, "copy file failed." + file.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
                    success = false;
                    continue;
                }
            } else if (file.isDirectory()) {
                // The recursive call comes before "&& success", so subdirectories are still copied
                // after an earlier failure.
                success = copyDir(file.getAbsolutePath(), targetFile.getAbsolutePath()) && success;
            }
        }
        return success;
    }

    /**
     * copy文件
     *
     * @param from        　copy出的文件path
     * @param to          　copy到的文件path
     * @return 拷贝是否成功
     */
    public static boolean copyFile(File from, File to) {
        // Copies in one FileChannel.transferTo call from offset 0 over the full source size,
        // creating the target's parent directories first. Any exception returns false.
        if (!from.exists()) {
            return false;
        }
        if (!to.getParentFile().isDirectory()) {
            if (!to.getParentFile().mkdirs()) {
                JLogUtils.e(TAG, "mkdir failed:" + to.getParent());
                return false;
            }
        }
        FileChannel fChannelFrom = null;
        FileChannel fChannelTo = null;
        try {
            fChannelFrom = new FileInputStream(from).getChannel();
            fChannelTo = new FileOutputStream(to).getChannel();
            fChannelFrom.transferTo(0, fChannelFrom.size(), fChannelTo);
            return true;
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
            return false;
        } finally {
            JIOUtils.closeQuietly(fChannelFrom);
            JIOUtils.closeQuietly(fChannelTo);
        }
    }

    /**
     * 获取压缩文件的本地大小
     *
     * @param path path
     * @return long
     */
    public static long getZipFileSize(String path) {
        // Sums the uncompressed sizes of the non-directory entries, read as a stream. On an
        // IOException the sum reached so far is returned after logging.
        long size = 0;
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        try {
            // 获取ZipInputStream
            fileInputStream = new FileInputStream(path);
            zipInputStream = new ZipInputStream(fileInputStream);

            // 遍历zipEntry
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // closeEntry skips to the end of the entry's data. For entries whose sizes are
                // stored after the data, ZipInputStream fills in the size at that point, so
                // getSize is read afterwards.
                zipInputStream.closeEntry();
                if (zipEntry.isDirectory()) {
                    continue;
                }

                size = size + zipEntry.getSize();
            }

        } catch (IOException e) {
            JLogUtils.e(TAG, "获取压缩包大小失败", e);
        } finally {
            // finally到最后关闭流
            if (zipInputStream != null)
                try {
                    // Closing the ZipInputStream also closes the FileInputStream it wraps, so the
                    // inner stream is closed directly only when the wrapper was never created.
                    zipInputStream.close();
                } catch (IOException e) {
                }
            else if (fileInputStream != null)
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
        }
        return size;

    }

    /**
     * 获取sdcard上可用空间大小
     *
     * @return
     */
    public static int getSDCardAvailableSpaceWithMB() {
        // Integer division truncates: 1,610,612,736 bytes gives 1536 MB, and anything under 1 MB
        // gives 0.
        long availableSpace = getSDCardAvailableSpace();
        if (0 != availableSpace) {
            return (int) (availableSpace / DISK_SPACE_UNIT_MB);
        } else {
            return 0;
        }
    }

    /**
     * 获取用于存储文件的外部存储设备的可用空间大小
     *
     * @return
     */
    public static long getSDCardAvailableSpace() {
        // Returns 0 when external storage is not mounted or any exception occurs. Otherwise the
        // free bytes are the block size times the available block count.
        long availableSpace = 0l;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File filePath = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(filePath.getPath());
                availableSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                JLogUtils.d(TAG, "没有外部存储设备");
            }
        } catch (Exception e) {
            JLogUtils.e(TAG, "读取sdcard可用空间大小异常", e);
        }
        return availableSpace;
    }

    /**
     * 重命名
     *
     * @param sourceFilePath 文件原路径
     * @param newFilePath 目标文件路径
     * @return true if rename ok, otherwise return false
     */
    public static boolean changeFileName(String sourceFilePath, String newFilePath) {
        // An empty source or target path returns false without touching the file system.
        boolean result = false;
        if (!TextUtils.isEmpty(sourceFilePath) && !TextUtils.isEmpty(newFilePath)) {
            File sourceFile = new File(sourceFilePath);
            result = sourceFile.renameTo(new File(newFilePath));
        }
        return result;
    }

    /**
     * 获取文件大小
     *
     * @param file 文件
     * @return size
     * @throws Exception 读取异常
     */
    public static long getFileSize(File file) throws Exception {
        // The size is what available() reports on a freshly opened stream. A missing file gives 0,
        // and a failure to open the stream throws.
        long size = 0L;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * 获取assets目录下文件大小
     *
     * @param context  Context
     * @param filePath 文件路径
     * @return size
     */
    public static long getAssetsFileSize(Context context, String filePath) throws IOException {
        // An empty path gives 0; opening an asset that does not exist throws IOException.
        long size = 0L;
        if (!TextUtils.isEmpty(filePath)) {
            InputStream is = context.getResources().getAssets().open(filePath);
            size = is.available();
            is.close();
        }
        return size;
    }

    /**
     * 文件是否在cache目录内
     *
     * @param context Context
     * @param path 文件路径
     * @return true if file in cache dir, otherwise false
     */
    public static boolean isFileInCacheDir(Context context, String path) {
        // A substring test, not a prefix test: a path that contains the cache directory's absolute
        // path anywhere in it matches.
        if (path.contains(context.getCacheDir().getAbsolutePath())) {
            return true;
        }

        File[] externalCacheDirs = context.getExternalCacheDirs();
        // Entries of getExternalCacheDirs can be null for storage that is not available, and this
        // loop skips them.
        if (externalCacheDirs != null) {
            for (File dir : externalCacheDirs) {
                if (dir != null && path.contains(dir.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }
}
