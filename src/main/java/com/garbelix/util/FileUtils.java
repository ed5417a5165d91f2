/*
 * Static helpers for creating, copying, moving, deleting, reading, writing, hashing, measuring and
 * extracting files on Android local and external storage, plus reading from app assets. Most
 * methods wrap java.io and java.util.zip calls and report failure by returning false or null,
 * logging through LogUtils; some throw IOException or Exception instead. Compound operations build
 * on the single-item helpers: copyDir recurses through copyFile, deleteFileNoException falls back
 * to the recursive deleteDirectory, the writers call createFile, which calls createDir for the
 * parent, and both extract methods use createFile and createDir. Every method is stateless; the
 * only shared values are the constants and the hex table used by the MD5 helpers.
 */
package com.garbelix.util;

import android.content.Context;
import android.content.res.AssetManager;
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
 * File and path utilities public static methods.
 *
 */
public final class FileUtils {
	
	/**
	 * Returned by getFileName when the given path is null or empty.
	 */
	public static final String DEFAULT_FILE_NAME = "ImageSDCardCacheFile.jpg";
	private static final String TAG = "FileUtils";
	/**
	 * file extension seperator
	 */
	public static final String FILE_EXTENSION_SEPARATOR = ".";
	/**
	 * Binary units: 1 KB is 1024 bytes, 1 MB is 1048576 bytes and 1 GB is 1073741824 bytes, which
	 * still fits in an int.
	 */
	private static final int DISK_SPACE_UNIT_KB = 1024;
	public static final int DISK_SPACE_UNIT_MB = 1024 * DISK_SPACE_UNIT_KB;
	private static final int DISK_SPACE_UNIT_GB = 1024 * DISK_SPACE_UNIT_MB;
	public static final int MIN_DISK_FREE_SPACE = 200;
	/**
	 * getFileName keeps at most this many trailing characters of a path before it sanitizes them.
	 */
	public static final int MAX_FILE_NAME_LENGTH = 127;

	private FileUtils() {
	
	}

	/**
	 * Change the file name
	 * 
	 * @param oldName
	 *            old name
	 * @param newName
	 *            new name
	 * @return if succeed return true ,else return false
	 */
	public static boolean changeFileName(String oldName, String newName) {
		// A null or empty name on either side returns false before any File is built.
		if (TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) {
			return false;
		}
		File file = new File(oldName);
		return file.renameTo(new File(newName));
	}

	/**
	 * 递归复制文件夹
	 * 
	 * @param sourcePath
	 *            源文件夹
	 * @param desPath
	 *            目的文件夹
	 * @return 如果完成操作返回true，否则返回false
	 */
	public static boolean copyDir(String sourcePath, String desPath) {
		// Stays true only if every file and subdirectory copied; a single failure makes it false,
		// but the loop keeps going so the rest is still copied.
		boolean result = true;

		File source = new File(sourcePath);
		File des = new File(desPath);

		if (!source.isDirectory()) {
			return false;
		}

		// Creates the destination and any missing parents; an existing destination directory is
		// reused, and existing files in it may be overwritten.
		if (!des.isDirectory()) {
			if (!des.mkdirs()) {
				return false;
			}
		}

		File[] files = source.listFiles();
		for (File sourceFile : files) {
			File desFile = new File(des, sourceFile.getName());
			if (sourceFile.isFile()) {
				if (!FileUtils.copyFile(sourceFile, desFile)) {
					LogUtils.e(TAG, "copy file failed." + sourceFile.getAbsolutePath() + " to "
					        + desFile.getAbsolutePath());
					result = false;
				}
			} else if (sourceFile.isDirectory()) {
				// Recurses with the matching child path under des, so the source tree is mirrored
				// level by level.
				if (!copyDir(sourceFile.getAbsolutePath(), desFile.getAbsolutePath())) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Copy file
	 * 
	 * @param source
	 *            Source file
	 * @param targetFile
	 *            Target file instance
	 * @return Exists successful returns true, otherwise returns false
	 */
	public static boolean copyFile(File source, File targetFile) {
		if (!source.exists()) {
			return false;
		}
		// Missing parent directories of the target are created first, since FileOutputStream
		// cannot create them.
		if (!targetFile.getParentFile().isDirectory()) {
			if (!targetFile.getParentFile().mkdirs()) {
				LogUtils.e(TAG, "mkdir failed:" + targetFile.getParent());
				return false;
			}
		}
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(source);
			in = fi.getChannel();// Get the corresponding location
			fo = new FileOutputStream(targetFile);
			out = fo.getChannel();
			// Copies the whole source, from offset 0 to its current size, in one channel transfer
			// instead of a byte loop.
			in.transferTo(0, in.size(), out); // The data source in the data
			// transfer to channel out
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
			return false;
		} finally {
			// Closing the channels in finally runs on both the success path and the exception
			// path.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		return true;

	}

	/**
	 * Create folder
	 * 
	 * @param createDirPath
	 *            The created folder path
	 * @return Returns the folder instance
	 * @throws IOException
	 */
	public static File createDir(String createDirPath) throws IOException {
		File file = new File(createDirPath);
		// Throws if the path names an existing regular file or if the directory cannot be created.
		createDir(file);
		return file;
	}

	/**
	 * Create folder
	 * 
	 * @param strPath
	 *            The created folder path
	 * @return Returns the folder instance
	 */
	public static File createDirectory(String strPath) {
		try {
			// IOException is turned into a logged null return, so callers must check for null
			// instead of catching.
			return createDir(strPath);
		} catch (IOException e) {
			LogUtils.d(TAG, Log.getStackTraceString(e));
		}
		return null;
	}

	/**
	 * 新建文件。 如果文件已存在且是文件，则不做任何操作；创建失败，会抛出 IOException 异常。 如果文件存在但是文件夹则抛出
	 * IOException 异常。
	 * 
	 * 
	 * @param fileToCreate
	 *            将要创建的文件
	 * @throws IOException
	 */
	public static void createFile(File fileToCreate) throws IOException {
		// Nothing is created when the path already exists as a file; an existing directory at that
		// path is treated as an error.
		if (!fileToCreate.exists()) {

			File parentDir = fileToCreate.getParentFile();
			// Parent directories are created first, because createNewFile does not create them.
			createDir(parentDir);
			// 文件没有存在才做创建动作
			if (!fileToCreate.createNewFile()) {
				throw new IOException("fail to create file:" + fileToCreate.getAbsolutePath());
			}

		} else {
			if (fileToCreate.isDirectory()) {
				throw new IOException(
				        "cannot create file, the file to create is a directory:" + fileToCreate.getAbsolutePath());
			}
		}

	}

	/**
	 * 新建文件夹。如果对应路径已存在且是一个文件，则抛出IOException异常。如果文件夹创建失败，会抛出
	 * IOException异常。
	 * 
	 * @param dirToCreate
	 *            待创建的文件夹实例
	 * @throws IOException
	 */
	public static void createDir(File dirToCreate) throws IOException {
		if (dirToCreate.exists()) {

			// 文件创建的路径里面包含了同名文件，那么抛出cannot create dir异常
			if (!dirToCreate.isDirectory()) {
				throw new IOException("the dir:" + dirToCreate.getAbsolutePath() + " to create is an existing file");
			}
		} else {

			// mkdirs also returns false when the directory appeared between the exists check and
			// this call; the isDirectory check lets that case pass and throws only when no
			// directory exists.
			if (!dirToCreate.mkdirs()) {
				// 如果文件夹创建失败也抛出异常
				if (!dirToCreate.isDirectory()) {
					throw new IOException("cannot create dir:" + dirToCreate.getAbsolutePath());
				}

			}
		}

	}

	/**
	 * 删除文件夹和文件夹里面的文件。该方法是递归的。如果出现返回false的情况，那么不保证原路径下的文件完整性。
	 * 
	 * @param dir
	 *            要删除的目录路径
	 * @return 如果删除成功，则返回true，反之，则返回false
	 * 
	 */
	public static boolean deleteDirectory(String dir) {

		LogUtils.d(TAG, "删除文件夹路径：" + dir);
		// A trailing separator is appended so that the path is always handled as a directory path.
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}

		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			LogUtils.d(TAG, "如果dir对应的文件不存在，或者不是一个目录，则退出");
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// When listFiles returns null the children are skipped and deletion of the directory
		// itself is still tried; it fails if the directory is not empty.
		if (null == files) {
			// 无法列出子文件时，直接尝试删除这个文件夹
		} else {
			for (File file : files) {
				// 删除子文件
				if (file.isFile()) {
					// Deletion stops at the first failure, so some children may already be gone
					// when false is returned.
					flag = file.delete();
					if (!flag) {
						break;
					}
				} else {
					// 删除子目录
					flag = deleteDirectory(file.getAbsolutePath());
					if (!flag) {
						break;
					}
				}
			}
		}

		if (!flag) {
			LogUtils.d(TAG, "删除文件失败");
			return false;
		}

		LogUtils.d(TAG, "所有文件(包括子目录)已删除，删除父文件夹");
		// 删除当前目录
		return dirFile.delete();
	}

	/**
	 * 删除文件
	 * 
	 * @param fileToDelete
	 *            要删除的文件路径
	 * @throws IOException
	 */
	public static void deleteFile(String fileToDelete) throws IOException {
		// A null or empty path is a silent no-op instead of an error.
		if (TextUtils.isEmpty(fileToDelete)) {
			return;
		}
		deleteFile(new File(fileToDelete));
	}

	/**
	 * Returns true when the path is null or does not exist, the result of File.delete for a file,
	 * and the result of the recursive deleteDirectory for a directory; it never throws
	 * IOException.
	 */
	public static boolean deleteFileNoException(String pathName) { // if
																 // successful
																 // or not
																 // exist,
																 // true is
																 // returned
		if (null == pathName) {
			return true;
		}
		File file = new File(pathName);
		if (file.exists()) {
			if (file.isFile()) {
				return file.delete();
			} else {
				return deleteDirectory(pathName);
			}
		} else {
			return true;
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param fileToDelete
	 *            要删除的文件的实例
	 * @throws IOException
	 */
	public static void deleteFile(File fileToDelete) throws IOException {
		// 如果文件不存在，则直接返回
		if (null != fileToDelete && fileToDelete.exists()) {

			// Directories are refused with an exception; deleteDirectory or deleteFileNoException
			// handle those.
			if (fileToDelete.isDirectory()) {
				throw new IOException("target file is directory:" + fileToDelete.getAbsolutePath());
			}

			if (!fileToDelete.delete()) {
				throw new IOException("fail to delete dir:" + fileToDelete.getAbsolutePath());
			}
		}
	}

	/**
	 * 删除指定路径的文件夹内的所有文件。注意，不会级联子目录！
	 * 
	 * @param dirPath
	 *            要操作的文件夹路径，可以是相对路径也可以是绝对路径。
	 */
	public static void deleteFilesInDir(String dirPath) {

		// Only direct children are removed; a subdirectory is deleted only if it is already empty,
		// and each delete result is ignored.
		File targetDir = new File(dirPath);
		if (!(targetDir.exists() && targetDir.isDirectory())) {
			// 如果这个文件路径不存在，或者不是一个目录，则直接退出
			return;
		}

		File[] files = targetDir.listFiles();

		for (File file : files) {
			LogUtils.i(TAG, "file:" + file);
			file.delete();
		}

	}

	/**
	 * Extracts a single entry from a zip archive to desPath, writing it to desPath + "_Tmp" first
	 * and then renaming it into place, so desPath is replaced only after the entry has been fully
	 * written.
	 */
	public static void extractFile(String zipFilePath, String fileInZip, String desPath) throws Exception {
		// Both paths must name a file: a trailing separator is rejected for the entry and for the
		// destination alike.
		if (fileInZip == null || fileInZip.isEmpty() || fileInZip.endsWith(File.separator)) {
			throw new Exception("Invalid fileInZip " + fileInZip);
		}

		if (desPath == null || desPath.isEmpty() || desPath.endsWith(File.separator)) {
			throw new Exception("Invalid destFilePath " + desPath);
		}

		String realFileInZip = fileInZip;
		// Leading separators are stripped to match zip entry names, which are relative; for
		// example "/res/a.txt" becomes "res/a.txt".
		while (realFileInZip != null && realFileInZip.startsWith(File.separator))
			realFileInZip = realFileInZip.substring(1);

		// first extract file to a temporary location
		String tempPath = desPath + "_Tmp";
		LogUtils.d(TAG, "Extract zip file : " + zipFilePath + ", file : " + fileInZip + " to " + desPath
		        + ",temp path : " + tempPath);
		File tmpFile = new File(tempPath);
		try {
			// A leftover temporary file or directory from an earlier run is removed, so that after
			// the loop the presence of tmpFile proves that the entry was found.
			if (tmpFile.exists()) {
				if (tmpFile.isFile())
					deleteFile(tmpFile);
				else
					deleteDirectory(tempPath);
			}
			createDir(tmpFile.getParentFile());
		} catch (IOException e) {
			LogUtils.e(TAG, "Extract prepare failed" + Log.getStackTraceString(e));
			throw e;
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFilePath);
		} catch (IOException e) {
			LogUtils.e(TAG, "Extract open file failed" + Log.getStackTraceString(e));
			throw e;
		}
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// normalize windows/linux separator differences
			if (entry.getName().replace("\\", File.separator).equals(realFileInZip)) {
				FileOutputStream os = null;
				InputStream is = null;
				try {
					is = zipFile.getInputStream(entry);
					if (!tmpFile.exists())
						createFile(tmpFile);
					// FileOutputStream truncates, so if several entries match, the last one
					// written wins.
					os = new FileOutputStream(tmpFile);

					int BUFFER = 32768;
					byte data[] = new byte[BUFFER];
					int count;
					while ((count = is.read(data, 0, BUFFER)) != -1) {
						os.write(data, 0, count);
					}
					os.flush();
				} catch (IOException ex) {
					LogUtils.e(TAG, "Extract write file failed" + Log.getStackTraceString(ex));
					throw ex;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		try {
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		File desFile = new File(desPath);
		// tmpFile exists only if some entry matched and was written, so its absence means the
		// entry is not in the archive.
		if (!tmpFile.exists()) {
			LogUtils.e(TAG, "Entry not found in zip: " + fileInZip);
			throw new Exception("Entry not found " + fileInZip);
		}
		try {
			// The old destination is removed before the rename; if desPath is a directory,
			// deleteFile throws and the temporary file is left in place.
			deleteFile(desPath);
		} catch (IOException e) {
			LogUtils.e(TAG, "Extract write file failed" + Log.getStackTraceString(e));
			throw e;
		}
		// The exists check on desPath confirms that the rename really produced the destination
		// file.
		boolean result = tmpFile.renameTo(desFile) && new File(desPath).exists();
		if (!result) {
			LogUtils.e(TAG, "Rename file failed!");
			throw new Exception("Rename failed");
		}
		LogUtils.d(TAG, "Extract " + zipFilePath + " finished, rename result = " + result);
	}

	/**
	 * 解压压缩包到一个指定的文件夹
	 * 
	 * @param zipFilePath
	 *            压缩包的路径，必须是绝对路径
	 * @param folderInZip
	 *            可以是一个文件夹路径（该路径相对于压缩包的文件夹），也可以是一个文件路径（该文件也是相对于压缩包的文件夹）。 如果为空字符串，解压缩所有文件，路径包含相对路径！
	 * @param desPath
	 *            目标文件夹路径，必须是绝对路径
	 * @return
	 * @throws Exception
	 */
	public static boolean extractFiles(String zipFilePath, String folderInZip, String desPath) throws Exception {
		return extractFiles(zipFilePath, folderInZip, desPath, null);
	}

	/**
	 * 解压缩文件到指定目录，注意：不执行同步逻辑、解压完成后回调的位置是在执行解压逻辑的线程
	 * 
	 * @param zipFilePath
	 *            压缩文件
	 * @param folderInZip
	 *            可以是一个文件夹路径（该路径相对于压缩包的文件夹），也可以是一个文件路径（该文件也是相对于压缩包的文件夹）。 如果为空字符串，解压缩所有文件！
	 * @param desPath
	 *            提解后的文件存储目录，该目录可以不存在
	 * @param iExtractCallback
	 *            回调接口
	 * @return 解压结果，返回 true 则解压成功，false 则解压失败
	 * @throws Exception
	 *             解压异常
	 */
	@SuppressWarnings("unchecked")
	public static boolean extractFiles(String zipFilePath, String folderInZip, String desPath,
	        IExtractCallback iExtractCallback) throws Exception {
		// With a null callback, progress reporting is skipped and extraction still runs.
		LogUtils.d("Extract zip file : " + zipFilePath + ", folder : " + folderInZip + " to " + desPath);
		try {
			String tmpDirPath = desPath;

			ZipFile zipFile = new ZipFile(zipFilePath);
			try {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();

				byte[] buffer = new byte[32768];
				// Two extra steps are counted for the .nomedia file and the final check; with 3
				// entries, total is 5, updates go 0, 1, 2 per entry, then 3 and 4, then 5 of 5.
				int total = zipFile.size();
				total += 2;
				int progress = 0;
				while (entries.hasMoreElements()) {
					if (iExtractCallback != null) {
						iExtractCallback.onProgressUpdate(progress++, total);
					}
					ZipEntry entry = entries.nextElement();
					String tmpName = entry.getName().replace("\\", File.separator);
					// Entries outside folderInZip are skipped; an empty folderInZip matches every
					// entry, because every name starts with "".
					if (!tmpName.startsWith(folderInZip)) {
						// 不是需要的目录跳过
						continue;
					}
					// Strips the folderInZip prefix; since startsWith passed, indexOf returns 0,
					// so for folderInZip "a/" the entry "a/b/c.txt" becomes "b/c.txt".
					tmpName = tmpName.substring(tmpName.indexOf(folderInZip) + folderInZip.length());
					// The entry equal to folderInZip itself leaves an empty remainder and is
					// skipped.
					if (tmpName == null || tmpName.trim().equalsIgnoreCase("")) {
						continue;
					}
					String newFilePath = tmpDirPath + File.separator + tmpName;
					// Both paths are resolved to canonical form, so an entry name with ".." that
					// would land outside desPath stops the whole extraction with an IOException.
					if (!isInsideDir(new File(tmpDirPath), new File(newFilePath))) {
						throw new java.io.IOException("Zip entry is outside of the target dir: " + entry.getName());
					}

					// 判断要创建的级联目录是否存在
					String newFileDir = newFilePath.substring(0, newFilePath.lastIndexOf(File.separator));
					if (!new File(newFileDir).exists()) {
						createDirectory(newFileDir);
					}
					File tempFile = new File(newFilePath);
					// Directory entries only create the directory; the write below runs for file
					// entries only.
					if (entry.isDirectory()) {
						if (!tempFile.exists()) {
							createDirectory(newFilePath);
						}
						continue;
					} else {
						if (!tempFile.exists()) {
							// 不是文件夹的情况先创建文件
							if (!tempFile.createNewFile()) {
								throw new java.io.IOException("Can NOT create target file!");
							}
						}
					}
					FileOutputStream os = null;
					InputStream is = null;
					try {
						is = zipFile.getInputStream(entry);
						if (!tempFile.exists()) {
							createFile(tempFile);
						}
						os = new FileOutputStream(tempFile);
						int count;
						// The buffer allocated before the loop is reused for every entry.
						while ((count = is.read(buffer, 0, 32768)) != -1) {
							os.write(buffer, 0, count);
						}
						os.flush();
					} catch (IOException ex) {
						throw ex;
					} finally {
						if (is != null) {
							is.close();
						}
						if (os != null) {
							try {
								os.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (iExtractCallback != null)
					iExtractCallback.onProgressUpdate(progress++, total);
				// An empty .nomedia marker is always created in desPath; failing to create it
				// aborts with IOException.
				File nomediaFile = new File(desPath + "/.nomedia");
				try {
					LogUtils.d(TAG, "Create nomedia file : " + nomediaFile.toString());
					createFile(nomediaFile);
				} catch (IOException e) {
					LogUtils.e(TAG, "Create nomedia file failed!\n" + Log.getStackTraceString(e));
					throw e;
				}

				if (iExtractCallback != null)
					iExtractCallback.onProgressUpdate(progress++, total);
				boolean result = false;
				// result is true only when the rename call returns true and desPath exists;
				// otherwise an Exception is thrown, so this method only ever returns true.
				result = new File(desPath).renameTo(new File(desPath)) && new File(desPath).exists();
				if (!result) {
					LogUtils.e(TAG, "Rename folder failed!");
					throw new Exception("Rename failed");
				}
				// An empty .icr_extracted marker is created after the checks pass; only its
				// creation result is logged, and it does not change the return value.
				LogUtils.d(TAG, ".icr_extracted create result = " + new File(desPath, ".icr_extracted").createNewFile());
				if (iExtractCallback != null)
					iExtractCallback.onProgressUpdate(total, total);
				LogUtils.d(TAG, "Extract " + zipFilePath + " finished, rename result = " + result);
				return result;
			} finally {
				// The archive is closed on every path out of the inner try, including exceptions.
				zipFile.close();
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "Extract failed!\n" + Log.getStackTraceString(e));
			throw e;
		}
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param byteSize
	 *            表示字节单位的大小
	 * @return 格式化处理后的字符串的格式是：xx.x（B（byte）、K（kb）、M（mb）、G（gb）），例如：10.2M
	 */
	public static String formatFileSize(long byteSize) {
		// Pattern "##.0" always shows exactly one decimal; the unit is chosen so the number is at
		// least 1.0, for example 1536 gives 1.5 and "1.5K", and 1048576 gives "1.0M".
		DecimalFormat df = new DecimalFormat("##.0");
		String fileSizeExt = "B";
		double fileSizeLong = 0;
		// Zero and negative sizes are both reported as "0.0B".
		if (byteSize <= 0) {
			fileSizeLong = 0;
			return "0.0" + fileSizeExt;
		} else if (byteSize < DISK_SPACE_UNIT_KB) {
			fileSizeLong = (double) byteSize;
			fileSizeExt = "B";
			return df.format(fileSizeLong) + fileSizeExt;
		} else if (byteSize < DISK_SPACE_UNIT_MB) {
			fileSizeLong = ((double) byteSize) / DISK_SPACE_UNIT_KB;
			fileSizeExt = "K";
			return df.format(fileSizeLong) + fileSizeExt;
		} else if (byteSize < DISK_SPACE_UNIT_GB) {
			fileSizeLong = ((double) byteSize) / DISK_SPACE_UNIT_MB;
			fileSizeExt = "M";
			return df.format(fileSizeLong) + fileSizeExt;
		} else {
			fileSizeLong = ((double) byteSize) / DISK_SPACE_UNIT_GB;
			fileSizeExt = "G";
			return df.format(fileSizeLong) + fileSizeExt;
		}
	}

	/**
	 * 获取assets目录下指定文件的大小
	 * 
	 * @param context
	 * @param filePath
	 *            相对于assets目录的路径
	 * @return assets目录下指定文件的大小; 路径为空返回0
	 * @throws IOException
	 *             IO读取异常
	 */
	public static long getAssetsFileSize(Context context, String filePath) throws IOException {
		long fileSize = 0;
		InputStream inputStream = null;
		if (!TextUtils.isEmpty(filePath)) {
			// Opens the asset and uses available() on the fresh stream as its size; an empty path
			// returns 0 without opening anything.
			inputStream = context.getResources().getAssets().open(filePath);
			fileSize = inputStream.available();
			inputStream.close();
			inputStream = null;
		}
		return fileSize;
	}

	/**
	 * Returns the text after the last dot, for example "pic.jpg" gives "jpg"; with no dot, or a
	 * dot as the last character as in "abc.", the input itself is returned unchanged.
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * 截取指定路径的文件的后缀名。
	 * 
	 * @param path
	 *            路径
	 * @return 返回指定路径的文件的后缀名，如果路径为空，返回传入的path；没有后缀名时返回空字符串
	 */
	public static String getFileExtension(String path) {
		if (TextUtils.isEmpty(path)) {
			return path;
		}
		String extension = "";
		int lastDotIndex = path.lastIndexOf(FILE_EXTENSION_SEPARATOR);
		// The separator position makes sure the dot belongs to the last path segment.
		int lastSeparatorIndex = path.lastIndexOf(File.separator);
		if (lastDotIndex == -1) {
			return extension;
		} else {
			// A dot that is only in a directory name is ignored: "/dir.d/file" has its dot at 4
			// and its separator at 6, so "" is returned.
			if (lastSeparatorIndex < lastDotIndex) {
				extension = path.substring(lastDotIndex + 1);
			}
		}
		return extension;
	}

	/**
	 * 获取读取字节数指定的文件的md5值
	 * 
	 * @param file
	 * @param readByte
	 *            读byte字节
	 * @return
	 */
	public static String getFileMD5(File file, int readByte) {
		// Returns null for null, missing or non-regular files and on any read or digest error;
		// otherwise a lowercase hex digest of 32 characters.
		if (file == null || !file.exists() || !file.isFile()) {
			LogUtils.d(TAG, "getFileMD5(readByte) return null");
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		// readByte only sets the size of each read chunk; the loop still hashes the whole file to
		// its end.
		byte buffer[] = new byte[readByte];
		int len;
		try {
			LogUtils.d(TAG, "getFileMD5(readByte) MessageDigest start readByte:" + readByte);
			digest = MessageDigest.getInstance("MD5");
			LogUtils.d(TAG, "getFileMD5(readByte) MessageDigest success");
			in = new FileInputStream(file);
			LogUtils.d(TAG, "getFileMD5(readByte) file md5 start");
			while ((len = in.read(buffer, 0, readByte)) != -1) {
				digest.update(buffer, 0, len);
			}
			LogUtils.d(TAG, "getFileMD5(readByte) file md5 over");
		} catch (FileNotFoundException e) {
			LogUtils.e(TAG, "FileNotFoundException getFileMD5(readByte)", e);
			return null;
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(TAG, "NoSuchAlgorithmException getFileMD5(readByte)", e);
			return null;
		} catch (IOException e) {
			LogUtils.e(TAG, "IOException getFileMD5(readByte)", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					LogUtils.e(TAG, "close IOException getFileMD5(readByte)", e);
				}
			}
		}
		// digest is non-null here, because every path on which it could stay null has already
		// returned inside a catch.
		return toHexString(digest.digest());
	}

	/**
	 * 获取文件的md5值
	 * 
	 * @param file
	 * @return 文件的md5值，失败返回null
	 */
	public static String getFileMD5(File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			LogUtils.d(TAG, "getFileMD5() return null");
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		// Same flow as the overload above, with a fixed chunk size of 1024 bytes.
		byte buffer[] = new byte[1024];
		int len;
		try {
			LogUtils.d(TAG, "getFileMD5() MessageDigest start");
			digest = MessageDigest.getInstance("MD5");
			LogUtils.d(TAG, "getFileMD5() MessageDigest success");
			in = new FileInputStream(file);
			LogUtils.d(TAG, "getFileMD5() file md5 start");
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			LogUtils.d(TAG, "getFileMD5() file md5 over");
		} catch (FileNotFoundException e) {
			LogUtils.e(TAG, "FileNotFoundException", e);
			return null;
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(TAG, "NoSuchAlgorithmException", e);
			return null;
		} catch (IOException e) {
			LogUtils.e(TAG, "IOException", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					LogUtils.e(TAG, "close IOException", e);
				}
			}
		}
		return toHexString(digest.digest());
	}

	/**
	 * 获取文件名，从文件全路径中获取格式如下：cb9b72c791b3c849784b77354e5505a8.jpg
	 * 
	 * @param
	 * @return 文件名,不包括全路径这种格式
	 */
	public static String getFileName(String fileFullPath) {
		// A null or empty path gives the DEFAULT_FILE_NAME fallback.
		if (TextUtils.isEmpty(fileFullPath)) {
			return DEFAULT_FILE_NAME;
		}

		String extension = getFileExtension(fileFullPath);

		String tempPath = fileFullPath;
		// Only the trailing MAX_FILE_NAME_LENGTH characters are kept, so the end of the path,
		// which holds the file name, survives.
		if (tempPath.length() > MAX_FILE_NAME_LENGTH) {
			tempPath = tempPath.substring(tempPath.length() - MAX_FILE_NAME_LENGTH, tempPath.length());
		}
		// Every non-word character, including separators and dots, becomes "_"; the extension is
		// then appended again, so "/a/b.jpg" becomes "_a_b_jpg.jpg".
		tempPath = tempPath.replaceAll("[\\W]", "_");

		if (!TextUtils.isEmpty(extension)) {
			tempPath = tempPath + "." + extension.replaceAll("[\\W]", "_");
		}

		return tempPath;
	}

	/**
	 * 从文件路径或文件名中得到不包括扩展名的文件名，如xx.png应该返回xx
	 * 
	 * @param inputString
	 *            文件全路径，或文件名，或xxx.yyy、xxx/yyy.zzz
	 * @return 返回 inputString 最后的文件名的部分（不包括.扩展名）
	 */
	public static String getFileNameWithoutEx(String inputString) {
		// Returns null for null or empty input.
		if (inputString == null || inputString.isEmpty()) {
			return null;
		}
		File file = new File(inputString);
		String result = file.getName();

		if (result != null && !result.isEmpty()) {
			int lastDot = result.lastIndexOf(".");
			// Cuts at the last dot of the final name segment: "xx/yy.tar.gz" gives "yy.tar", and
			// ".hidden" gives an empty string.
			if (lastDot > -1 && lastDot < result.length()) {
				result = result.substring(0, lastDot);
			}
		}

		return result;
	}

	/**
	 * 获取文件大小
	 * 
	 * @param file
	 *            要获取文件大小的文件实例
	 * @return 返回文件大小。文件不存在返回0；文件存在返回具体大小
	 * @throws IOException
	 *             IO读取异常
	 */
	public static long getFileSize(File file) throws Exception {
		long fileSize = 0;
		FileInputStream fis;
		// A missing file gives 0; an existing file's size is read from available() on a newly
		// opened stream.
		if (file.exists()) {
			fis = new FileInputStream(file);
			fileSize = fis.available();
			fis.close();
		}
		return fileSize;
	}

	/**
	 * 获取SDCard可用容量
	 * 
	 * @return 返回SDCard可用容量
	 * 
	 */
	public static long getSDCardAvailableSpace() {
		long availableSize = 0;
		File path;
		StatFs stat;
		long blockSize;
		long availableBlocks;
		try {
			// Reports 0 when external storage is not mounted or when querying it throws.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
				// 用单位字节来计算总容量
				availableSize = availableBlocks * blockSize;
			} else {
				LogUtils.d(TAG, "没有外部存储设备");
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "读取sdcard可用空间大小异常", e);
		}
		return availableSize;
	}

	/**
	 * 获取SDCard的可用容量，而且容量单位是Mb
	 * 
	 * @return 返回SDCard可用容量，单位：Mb
	 */
	public static int getSDCardAvailableSpaceWithMB() {
		long lSize = getSDCardAvailableSpace();
		// Integer division drops the remainder: 3221225472 bytes give 3072 MB, and anything under
		// 1 MB gives 0.
		return (0 != lSize) ? (int) (lSize / DISK_SPACE_UNIT_MB) : 0;
	}

	/**
	 * 获取压缩文件的原始大小
	 * 
	 * @param zipFilePath
	 *            压缩包的文件路径，必须是绝对路径
	 * @return 原始大小: 返回已读取到的条目的大小总和
	 */
	public static long getZipFileSize(String zipFilePath) {
		long size = 0;
		ZipInputStream zis = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(zipFilePath);
			zis = new ZipInputStream(fis);
			// Reads entries in sequence until getNextEntry returns null, adding the reported size
			// of each non-directory entry.
			while (true) {
				ZipEntry nextEntry = zis.getNextEntry();
				if (nextEntry == null)
					break;
				zis.closeEntry();
				if (!nextEntry.isDirectory())
					size += nextEntry.getSize();
			}
		} catch (IOException e) {
			// On a read error the total gathered so far is returned instead of throwing.
			LogUtils.e(TAG, "获取压缩包大小失败", e);
		} finally {
			try {
				// Closing the ZipInputStream also closes the wrapped FileInputStream, so fis is
				// closed directly only when the wrapper was never built.
				if (zis == null) {
					if (fis != null)
						fis.close();
				} else
					zis.close();
			} catch (IOException e) {
				// close failures are ignored
			}
		}
		return size;
	}

	/**
	 * 判断指定路径的文件是否存在，本方法调用File.exists()
	 * 
	 * @param path
	 *            文件对应的路径
	 * @return 如果文件存在返回true，反之，返回false
	 */
	public static boolean isFileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 判断给定的文件是否存在于assets路径
	 * 
	 * @param context
	 *            要判断文件的位置
	 * @param fileName
	 *            文件路径，相对于assets的路径
	 * @return 如果给定的文件存在于assets目录，则返回true，反之则返回false。
	 */
	public static boolean isFileExistsInAssets(Context context, String fileName) {
		boolean exists;
		AssetManager assetManager = context.getResources().getAssets();
		InputStream openFile;
		try {
			// The asset counts as present if it can be opened; any IOException, including a
			// missing file, gives false.
			openFile = assetManager.open(fileName);
			openFile.close();
			exists = true;
		} catch (IOException e) {
			LogUtils.e(TAG, "", e);
			exists = false;
		}

		return exists;
	}

	/**
	 * Uses a substring match against the absolute paths of the internal cache directory and of
	 * each external cache directory.
	 */
	public static boolean isFileInCacheDir(Context context, String path) {
		if (path.contains(context.getCacheDir().getAbsolutePath())) {
			return true;
		}
		// External cache dirs can be null or hold null entries on some devices; both the array and
		// its entries are checked here.
		File[] cacheDirs = context.getExternalCacheDirs();
		if (cacheDirs != null) {
			for (File dir : cacheDirs) {
				if (dir != null && path.contains(dir.getAbsolutePath())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves a regular file into newPath, renaming it to fileName while keeping its original
	 * extension; the result is the rename result, and false if the source is not an existing file.
	 */
	public static boolean moveFile(String oldPath, String newPath, String fileName) {
		File oldFile = new File(oldPath);
		if (oldFile.exists() && oldFile.isFile()) {
			if (!(new File(newPath)).exists()) {
				createDirectory(newPath);
			}
			String extension = getFileExtension(oldFile.getName());
			if (TextUtils.isEmpty(extension) || TextUtils.isEmpty(fileName)) {
				// No separator is inserted in this branch, so newPath must already end with one:
				// "/a/b/" with "x" gives "/a/b/x".
				return oldFile.renameTo(new File(newPath + oldFile.getName()));
			}
			// For example newPath "/a/b", fileName "y" and "x.png" give "/a/b/y.png".
			return oldFile.renameTo(new File(newPath + File.separator + fileName + "." + extension));
		} else {
			return false;
		}
	}

	public static byte[] readFromFileByteArray(String filepath) throws IOException {
		File file = new File(filepath);
		if (!file.exists()) {
			throw new FileNotFoundException(filepath);
		}
		// The buffer starts at the file length to limit regrowth while reading; the cast to int
		// assumes the file is under 2 GB.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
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
	}

	/**
	 * 读取文本文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 结果字符串
	 */
	public static String readTxtFile(String filePath) {
		StringBuilder sb = new StringBuilder();
		File file = new File(filePath);

		// 读取文件
		if (file.isDirectory()) {
			LogUtils.d(TAG, "The File doesn't not exist.");
		} else {

			InputStream instream = null;

			try {
				instream = new FileInputStream(file);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				// 分行读取
				while ((line = buffreader.readLine()) != null) {
					// Line breaks are dropped, so the lines are joined with no separator: "a\nb"
					// gives "ab".
					sb.append(line);
				}
				inputreader.close();
				buffreader.close();
			} catch (IOException e) {
				LogUtils.e(TAG, Log.getStackTraceString(e));
			} finally {
				if (null != instream) {
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return sb.toString();
	}

	public static String readTxtFileFromAssets(Context context, String filePath) {
		StringBuilder sb = new StringBuilder();
		InputStreamReader inputreader = null;
		try {
			// Same line joining as readTxtFile, but the text comes from an asset; any failure is
			// logged and whatever was read so far is returned.
			inputreader = new InputStreamReader(context.getResources().getAssets().open(filePath));

			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = "";
			// 分行读取
			while ((line = buffreader.readLine()) != null) {
				sb.append(line);
			}
			inputreader.close();
			buffreader.close();
		} catch (Exception e) {
			LogUtils.e(TAG, "read asset file failed:\n" + Log.getStackTraceString(e));
		} finally {
			if (inputreader != null) {
				try {
					inputreader.close();
				} catch (IOException e) {
					LogUtils.e(TAG, "close input stream failed:\n" + Log.getStackTraceString(e));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator in
	 * the prefix stops "/data/x" from matching "/data/xy/z".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
	        'e', 'f' };

	/**
	 * Each byte becomes two lowercase hex characters, high nibble first; masking with 0xf0 before
	 * the shift drops the sign extension, so byte 0xA5 gives "a5".
	 */
	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * Append文本到文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param charSequence
	 *            需要Append的文本
	 * @return 写入成功返回true，否则返回false
	 */
	public static boolean writeToFile(String filePath, String charSequence) {
		boolean writeSuccess = true;
		File file = new File(filePath);
		BufferedWriter writer = null;
		try {
			if (!file.exists())
				createFile(file);
			// FileWriter in append mode adds the text plus a newline at the end of any existing
			// content.
			writer = new BufferedWriter(new FileWriter(file, true));
			writer.append(charSequence).append("\n");
			writer.flush();
		} catch (Exception e) {
			writeSuccess = false;
			e.printStackTrace();
		} finally {
			if (null != writer) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			writer = null;
		}
		return writeSuccess;
	}

	/**
	 * 将字节数据写入文件，已存在的文件会先被删除
	 * 
	 * @param filePath
	 *            文件路径
	 * @param data
	 *            要写入的数据
	 * @return 写入成功返回true，否则返回false
	 */
	public static boolean writeToFile(String filePath, byte[] data) {
		boolean writeSuccess = true;
		File file = new File(filePath);
		BufferedOutputStream out = null;
		try {
			// An existing file is deleted so that the append-mode stream below starts on a new
			// empty file, which replaces the old content; an existing directory makes deleteFile
			// throw, which returns false.
			if (!file.exists())
				createFile(file);
			else
				deleteFile(file);
			out = new BufferedOutputStream(new FileOutputStream(file, true));
			out.write(data);
			out.flush();
		} catch (Exception e) {
			writeSuccess = false;
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			out = null;
		}
		return writeSuccess;
	}

	public static boolean writeToSDCardFile(String filePath, String charSequence) {
		boolean writeSuccess = true;
		File file = new File(filePath);
		BufferedWriter writer = null;
		try {
			if (!file.exists())
				createFile(file);
			// Unlike writeToFile, append is false here, so any existing content is replaced by the
			// text and a newline.
			writer = new BufferedWriter(new FileWriter(file, false));
			writer.append(charSequence).append("\n");
			writer.flush();
		} catch (Exception e) {
			writeSuccess = false;
			e.printStackTrace();
		} finally {
			if (null != writer) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			writer = null;
		}
		return writeSuccess;
	}

	/**
	 * Use gzip to File compression
	 * 
	 * @param srcFile
	 *            Source file
	 * @param desFile
	 *            Compressed file
	 * @return true if compression succeeded, otherwise false
	 */
	public static boolean zip(File srcFile, File desFile) {
		FileInputStream in = null;
		GZIPOutputStream out = null;
		try {
			// Writes the source as a gzip stream, not as a zip archive.
			out = new GZIPOutputStream(new FileOutputStream(desFile));
			in = new FileInputStream(srcFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
			return false;
		} finally {
			// out is closed first, which writes the gzip trailer; any failure while writing
			// returns false.
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}
		return true;
	}


}
