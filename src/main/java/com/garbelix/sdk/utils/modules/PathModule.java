/*
 * Works out the SDK storage roots once in onPreInit. It prefers the app's external cache and files
 * directories and falls back to the internal ones when external gives null. Subdirectory and file
 * paths are then built from those roots by joining strings. Path getters called before onPreInit
 * concatenate a null root, giving for example "null/data_cache/". The setters replace the roots
 * directly.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import com.garbelix.util.MD5;

import java.io.File;

public class PathModule implements Module
{
	private final static String TAG = "PathModule";

	/**
	 * Http缓存文件夹名称
	 */
	private final static String HTTP_RESPONSE_CACHE_PATH_NAME = "http_response_cache";

	/**
	 * 数据存储文件夹名称
	 */
	private final static String DATA_CACHE_PATH_NAME = "data_cache";

	/**
	 * 协议签署响应缓存文件夹名称
	 */
	private final static String AGREEMENT_SIGNING_RESPONSE_CACHE_PATH_NAME = "agreement_signing_cache";

	private Context context;

	/**
	 * 缓存、临时文件目录
	 */
	private String cacheRootDir;

	/**
	 * 资源文件（持久化数据）目录
	 */
	private String fileRootDir;


	@Override
	public void onInitFinish() {

	}

	@Override
	public void onAsyncInit() {

	}

	@Override
	public void onPreInit(Context context, GPCConfiguration configuration) {
		this.context = context;

		// getExternalCacheDir returns null when shared storage is unavailable, hence the internal
		// fallback; the files root below follows the same rule.
		if (context.getExternalCacheDir() != null) {
			this.cacheRootDir = context.getExternalCacheDir().getAbsolutePath();
		} else {
			this.cacheRootDir = context.getCacheDir().getAbsolutePath();
		}

		if (context.getExternalFilesDir(null) != null){
			this.fileRootDir = context.getExternalFilesDir(null).getAbsolutePath();
		} else {
			this.fileRootDir = context.getFilesDir().getAbsolutePath();
		}
	}

	@Override
	public void onDestroy() {

	}

	//获取路径
	/**
	 * 获取根目录
	 * @return 资源文件（持久化数据）目录
	 */
	public String getCacheRootDir() {
		return this.fileRootDir;
	}

	/**
	 * 获取cache临时目录
	 * @return TempDir path
	 */
	public String getTempDir() {
		return this.cacheRootDir;
	}

	public String getLogStrogeDir() {
		// Built from whatever getCacheRootDir returns, with no trailing separator, unlike the
		// directory paths below.
		return this.getCacheRootDir() + "/sdk-log";
	}

	/**
	 * 获取http缓存目录
	 * @return http缓存文件路径
	 */
	public String getHttpResponsCachePath() {
		// Ends with a separator so a file name can be appended directly; the directory itself is
		// not created here.
		return this.fileRootDir + File.separator + HTTP_RESPONSE_CACHE_PATH_NAME + File.separator;
	}

	/**
	 * 获取协议签署响应缓存目录
	 * @return 目录地址，以分隔符结尾
	 */
	public String getAgreementSigningResponseCachePath() {
		return this.fileRootDir + File.separator + AGREEMENT_SIGNING_RESPONSE_CACHE_PATH_NAME + File.separator;
	}

	/**
	 * 获取数据存储目录
	 * @return 目录地址
	 */
	public String getDataCachePath(){
		return this.fileRootDir + File.separator + DATA_CACHE_PATH_NAME + File.separator;
	}


	/**
	 * 获取数据存储文件地址 <br /><br />
	 * eg:data_cache/0bdad6a8de8c6c3eca34496d435ec7cc	<br /><br />
	 * @param key key指文件名。
	 * @return 文件地址
	 */
	public String getDataCacheFilePath(String key){
		MD5 md5 = new MD5();
		// The key is hashed with MD5 to form the file name, so the same key always yields the same
		// file under the data cache directory.
		return getDataCachePath() + md5.getMD5ofStr(key);
	}


 /**
     * 获取数据存储文件地址 <br /><br />
	 * eg:data_cache/other/0bdad6a8de8c6c3eca34496d435ec7cc	<br /><br />
     *
     * @param subDir 子目录
     * @param fileName 文件名。
     * @return 文件地址
     */
    public String getDataCacheFilePath(String subDir , String fileName){
        MD5 md5 = new MD5();
        // subDir is inserted unhashed between the data cache path and the hashed name, so subDir
        // "other" gives data_cache/other/<hash>; a subDir with its own leading separator would
        // produce a doubled one.
        return getDataCachePath() +subDir + File.separator + md5.getMD5ofStr(fileName);
    }

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Overrides the root resolved in onPreInit, and every later path getter uses the new value.
	 */
	public void setCacheRootDir(String cacheRootDir) {
		this.cacheRootDir = cacheRootDir;
	}

	public void setFileRootDir(String fileRootDir) {
		this.fileRootDir = fileRootDir;
	}

	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {

	}

	@Override
	public void onUserIdChange(String oldIggId, String newIggId) {

	}

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }
}
