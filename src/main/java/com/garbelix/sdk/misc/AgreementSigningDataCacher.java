/*
 * Keeps agreement-signing response text in the signing-status cache under three kinds of names: a
 * shared entry written before any user is known, a per-user-and-game entry, and a separate
 * settings-fallback copy. cacheSigningData writes the shared entry and the fallback copy. After
 * login, cacheSigningDataForUser reads the shared entry, copies it under a name built from the
 * user id and game id, and then deletes the shared file through cleanCachedData.
 * readUserCachedData reads that per-user entry and falls back to an older name that has no game
 * id. Each read and write method catches its own exceptions and logs them, so a failure shows up
 * as an empty string or a skipped write rather than being thrown.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;

public class AgreementSigningDataCacher {

    public static final String TAG = "AgreementSigningDataCacher";

    public static final String SIGNING_DATA_CACHE_FILE = "agreementsigning_data_cache";

    /**
     * @see #cacheSettingsFallbackData(String)
     * @see #readSettingsFallbackData()
     *
     */
    public static final String SETTINGS_FALLBACK_CACHE_FILE = "agreementsigning_data_for_settings_fallback_cache";

    /**
     * Every key used below is a file name relative to this cache, not a full path.
     */
    public ICache cache;

    public AgreementSigningDataCacher() {
        // Created once per instance, so all reads and writes of one cacher go through the same
        // signing-status cache.
        cache = ModulesManager.cacheModule().createSigningStatusCache();
    }


    /**
     * Cache the signing data without UserId. After user login success, cacheSigningDataForUser
     * copies it to a file for that user.
     *
     */
    public void cacheSigningData(String responseData) {
        // Both writes skip null or empty input, so an empty response leaves both earlier entries
        // in place.
        cacheSigningDataWithFileName(responseData, SIGNING_DATA_CACHE_FILE);

        cacheSettingsFallbackData(responseData);
    }

    /**
     * Keeps a separate copy for {@link #readSettingsFallbackData()}, since the file written by
     * {@link #cacheSigningData(String)} is deleted by cacheSigningDataForUser().
     */
    public void cacheSettingsFallbackData(String responseData) {
        try {
            // A null or empty response writes nothing, so the previous fallback copy survives.
            if (!TextUtils.isEmpty(responseData)) {
                LogUtils.i(TAG, "cacheAgreementSigningDataForSettingsFallback responseData:" + responseData);
                LogUtils.i(TAG, "cacheAgreementSigningDataForSettingsFallback filePath:" + SETTINGS_FALLBACK_CACHE_FILE);
                cache.write(SETTINGS_FALLBACK_CACHE_FILE, responseData);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "cacheAgreementSigningData Exception", e);
        }
    }

    public String readSettingsFallbackData() {
        String cachedData = "";
        String filePath = SETTINGS_FALLBACK_CACHE_FILE;
        try {
            LogUtils.i(TAG, "readAgreementSigningDataForSettingsFallback filePath:" + filePath);

            cachedData = cache.read(filePath);
            LogUtils.i(TAG, "readAgreementSigningDataForSettingsFallback cacheData:" + cachedData);
        } catch (Exception e) {
            LogUtils.e(TAG, "readAgreementSigningDataForSettingsFallback Exception", e);
            // Any exception is reported to the caller as an empty string.
            cachedData = "";
        }
        return cachedData;
    }

    /**
     * Reads the signing data cached for the given user, falling back to the file name
     * without the game id.
     */
    public String readUserCachedData(String userId) {
        String cacheData = "";
        try {
            GPCConfiguration config = GPCConfigurationManager.sharedInstance().configuration();
            String gameId = config.getGameId();

            // For example, userId "42" and gameId "7" give "agreementsigning_data_cache_42_7";
            // cacheSigningDataForUser writes under the same name.
            String filePath = SIGNING_DATA_CACHE_FILE + "_" + userId + "_" + gameId;
            LogUtils.i(TAG, "readResponseFromCache filePath:" + filePath);

            cacheData = cache.read(filePath);
            LogUtils.i(TAG, "readResponseFromCache cacheData:" + cacheData);
            // If the new name gives nothing, the name without the game id is tried, e.g.
            // "agreementsigning_data_cache_42"; its result is returned even if it is also empty.
            if (TextUtils.isEmpty(cacheData)) {
                String oldFilePath = SIGNING_DATA_CACHE_FILE + "_" + userId;
                cacheData = cache.read(oldFilePath);
                LogUtils.i(TAG, "readResponseFromCache oldPath cacheData:" + cacheData);
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "readAgreementSigningData Exception");
            // This also covers failures in the configuration lookup, so callers only ever see a
            // string.
            cacheData = "";
        }
        return cacheData;
    }

    public void cacheSigningDataForUser(String userId) {
        try {
            GPCConfiguration config = GPCConfigurationManager.sharedInstance().configuration();
            String gameId = config.getGameId();
            // This needs cacheSigningData to have stored a shared entry earlier; otherwise only an
            // error is logged and nothing is copied.
            String cacheData = readCachedData();
            if (!TextUtils.isEmpty(cacheData)) {
                LogUtils.i(TAG, "cacheAgreementSigningDataForUser userID:" + userId);
                String filePath = SIGNING_DATA_CACHE_FILE + "_" + userId + "_" + gameId;
                LogUtils.i(TAG, "cacheHttpResponse filePath:" + filePath);
                cache.write(filePath, cacheData);
                LogUtils.i(TAG, "cacheHttpResponse cacheData success.");

                // The shared file is removed only after the per-user write returned; if the write
                // throws, the catch skips this step and the shared entry stays for a later
                // attempt.
                cleanCachedData();
            } else {
                LogUtils.e(TAG, "cacheAgreementSigningDataForUser data is null.");
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "cacheAgreementSigningDataForUser Exception");
        }

    }

    private void cacheSigningDataWithFileName(String responseData, String filename) {
        try {
            if (!TextUtils.isEmpty(responseData)) {
                LogUtils.i(TAG, "cacheHttpResponse responseData:" + responseData);
                LogUtils.i(TAG, "cacheHttpResponse filePath:" + filename);
                cache.write(filename, responseData);
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "cacheAgreementSigningData Exception");
        }
    }

    public final void cleanCachedData() {
        try {
            // This removes the file directly by a path built from the path module's directory plus
            // the shared file name, rather than going through the cache object.
            FileUtils.deleteFile(ModulesManager.pathModule().getAgreementSigningResponseCachePath() + SIGNING_DATA_CACHE_FILE);
        } catch (Exception e) {
            LogUtils.e(TAG, "cleanAgreementSigningData Exception");
        }
    }

    /**
     * Reads the shared entry that cacheSigningData wrote; cacheSigningDataForUser uses it as its
     * copy source.
     */
    public String readCachedData() {
        String cacheData = "";
        String filePath = SIGNING_DATA_CACHE_FILE;
        try {
            LogUtils.i(TAG, "readResponseFromCache filePath:" + filePath);

            cacheData = cache.read(filePath);
            LogUtils.i(TAG, "readResponseFromCache cacheData:" + cacheData);
        } catch (Exception e) {
            LogUtils.i(TAG, "readAgreementSigningData Exception");
            cacheData = "";
        }
        return cacheData;
    }


}
