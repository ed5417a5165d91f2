/*
 * Caches HTTP responses on disk, one JSON file per request id, named by the MD5.getMD5ofStr digest
 * of the id. Each file holds the ETag, the body, a digest of the body and a response type, each
 * under a key made of a fixed prefix plus the file name. Readers hash the URL they are given, so a
 * read only hits when that string equals the id used when writing.
 */
package com.garbelix.sdk.service.helper;

import android.text.TextUtils;

import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.io.File;

import org.json.JSONObject;

public class HttpReponseCacher {

    private static final String TAG = "HttpReponseCacher";
    /**
     * With a digest d, the keys are "response_" then d, "md5_" then d, "etag_" then d, and
     * "response_type" then d; the type key has no separator yet stays distinct from the body key
     * because the digest follows directly.
     */
    private static final String PRE_RESPONSE = "response_";
    private static final String PRE_RESPONSE_MD5 = "md5_";
    private static final String PRE_RESPONSE_ETAG = "etag_";
    private static final String PRE_RESPONSE_TYPE = "response_type";
    private String cachePath;

    /**
     * Appends the separator when missing so cachePath + fileName is a path, e.g. "cache" becomes
     * "cache/" where the separator is "/"; a null path throws.
     */
    public HttpReponseCacher(String cachePath) {
        if (cachePath.endsWith(File.separator)) {
            this.cachePath = cachePath;
        } else {
            this.cachePath = cachePath + File.separator;
        }
        LogUtils.d(TAG, "HttpReponseCacher cachePath:" + this.cachePath);
    }

    /**
     * Any failure is logged and swallowed, so callers get no signal that nothing was written; an
     * empty formatCache result also skips the write.
     */
    public void cacheHttpResponse(String requestId, String etag, String response, String responseType) {
        try {
            String cacheContent;
            MD5 md5 = new MD5();
            String fileName = md5.getMD5ofStr(requestId);
            String responseMd5 = md5.getMD5ofStr(response);
            cacheContent = formatCache(fileName, etag, response, responseMd5, responseType);
            if (!TextUtils.isEmpty(cacheContent)) {
                LogUtils.d(TAG, "cacheHttpResponse cachePath-" + cachePath);
                LogUtils.d(TAG, "cacheHttpResponse requestId-" + fileName);

                String filePath = cachePath + fileName;
                LogUtils.d(TAG, "cacheHttpResponse filePath:" + filePath);
                // The byte form of writeToFile replaces an existing file, so an entry for the same id
                // is overwritten with the new content.
                FileUtils.writeToFile(filePath, cacheContent.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "cacheHttpResponse Exception", e);
        }
    }

    /**
     * Returns "" if building the JSON fails. JSONObject.put with a null value stores nothing, so a
     * null etag leaves its key out and a later readETagFromCache throws on it, catches, and gives
     * "".
     */
    private String formatCache(String fileName, String etag, String response, String responseMd5, String responseType) {
        String jsonStr = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put(PRE_RESPONSE_ETAG + fileName, etag);
            obj.put(PRE_RESPONSE_MD5 + fileName, responseMd5);
            obj.put(PRE_RESPONSE + fileName, response);
            obj.put(PRE_RESPONSE_TYPE + fileName, responseType);
            jsonStr = obj.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "formatCache Exception", e);
        }
        return jsonStr;
    }

    /**
     * Returns the stored ETag only if the stored body still hashes to the stored digest; a
     * mismatch, empty file text, or a JSON error before the ETag is read gives "".
     */
    public String readETagFromCache(String mUrl) {
        String eTag = "";
        try {
            MD5 md5 = new MD5();
            String keySuffix = md5.getMD5ofStr(mUrl.toString());

            String filePath = cachePath + keySuffix;
            LogUtils.d(TAG, "readETagFromCache filePath:" + filePath);
            String jsonStr = FileUtils.readTxtFile(filePath);
            if (TextUtils.isEmpty(jsonStr)) {
                return eTag;
            }
            JSONObject obj = new JSONObject(jsonStr);
            eTag = obj.getString(PRE_RESPONSE_ETAG + keySuffix);
            String rawResponse = obj.getString(PRE_RESPONSE + keySuffix);
            String rawResponseMD5 = obj.getString(PRE_RESPONSE_MD5 + keySuffix);
            String responseMD5 = md5.getMD5ofStr(rawResponse);
            if (!TextUtils.equals(rawResponseMD5, responseMD5)) {
                LogUtils.d(TAG, "md5 changed:" + rawResponseMD5 + ",current:" + responseMD5);
                eTag = "";
            }

            if (TextUtils.isEmpty(eTag)) {
                LogUtils.d(TAG, "XXXXXX:" + obj.toString());
                LogUtils.d(TAG, "XXXXXXxxxxxx:" + PRE_RESPONSE_ETAG + keySuffix);
            }
            LogUtils.d(TAG, "interceptRequest-keySuffix:" + keySuffix);
            LogUtils.d(TAG, "interceptRequest-eTag:" + eTag);
            LogUtils.d(TAG, "interceptRequest-rawResponse:" + rawResponse);
            LogUtils.d(TAG, "interceptRequest-rawResponseMD5:" + rawResponseMD5);

        } catch (Exception e) {
            LogUtils.e(TAG, "readETagFromCache Exception", e);
        }
        return eTag;
    }

    public String readResponseTypeFromCache(String mUrl) {
        String responseType = "";
        try {
            MD5 md5 = new MD5();
            String keySuffix = md5.getMD5ofStr(mUrl.toString());

            String filePath = cachePath + keySuffix;
            LogUtils.d(TAG, "readResponseFromCache filePath:" + filePath);
            String jsonStr = FileUtils.readTxtFile(filePath);

            // No empty check here: text that isn't JSON makes this throw, which is caught, so ""
            // comes back.
            JSONObject obj = new JSONObject(jsonStr);
            responseType = obj.getString(PRE_RESPONSE_TYPE + keySuffix);
        } catch (Exception e) {
            LogUtils.e(TAG, "readResponseFromCache Exception", e);
        }
        return responseType;
    }

    public String readResponseFromCache(String mUrl) {
        String response = "";
        try {
            MD5 md5 = new MD5();
            String keySuffix = md5.getMD5ofStr(mUrl.toString());

            String filePath = cachePath + keySuffix;
            LogUtils.d(TAG, "readResponseFromCache filePath:" + filePath);
            String jsonStr = FileUtils.readTxtFile(filePath);

            // Same fallback as the type reader: a parse failure or missing key yields "".
            JSONObject obj = new JSONObject(jsonStr);
            response = obj.getString(PRE_RESPONSE + keySuffix);
        } catch (Exception e) {
            LogUtils.e(TAG, "readResponseFromCache Exception", e);
        }
        return response;
    }
}
