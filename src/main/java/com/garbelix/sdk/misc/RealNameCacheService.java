/*
 * Answers real-name verification state queries cache first. checkCachedState reads a per-user,
 * per-game backup file and uses it when RealNameBackup.isBackupValid accepts it; otherwise it
 * fetches a web SSO token and asks RealNameVerificationService. A fresh result is written back as
 * the new backup. On any failure, the stale backup, if one was read, is returned with its backup
 * time. Every step is asynchronous, passing the proxy, the backup and the listener along through
 * callbacks.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.GPCRealNameVerificationCompatProxy;
import com.garbelix.sdk.realname.GPCVerificationStateListener;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.service.LoadBackupRealnameStateListener;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.realname.service.VerificationStateListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.CacheUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

public class RealNameCacheService {

    public static final String CACHE_DIR = "realnamestate";
    public static final String TAG = "RealNameVerificationCacheService";

    /**
     * Supplied by MiscFactory at construction and used only by requestVerificationState.
     */
    public RealNameVerificationService verificationService;

    public RealNameCacheService() {
        this.verificationService = MiscFactory.getRealNameVerificationService();
    }

    /**
     * First clears the whole cache directory, then writes the new backup from the clear callback
     * whatever its outcome, so backups of other users or games are cleared along the way; the
     * access key is stored only as its MD5.
     */
    public static void writeBackupCache(final GPCRealNameVerificationResult result, final String userId, final String gameId, String accessKey) {

        CacheUtils.clearSpecifiedCacheAync(ModulesManager.pathModule().getDataCachePath() + CACHE_DIR, new CacheUtils.ClearCacheListener() {
            @Override
            public void onComplete(GPCException ex, boolean isSuccess) {
                try {
                    RealNameBackup backup = new RealNameBackup();
                    backup.setResult(result);
                    backup.setAccessKeyMd5(new MD5().getMD5ofStr(accessKey));
                    backup.setTimestamp(System.currentTimeMillis());

                    CacheUtils.writeCacheAync(buildCacheFilePath(userId, gameId), backup.toJson(), new CacheUtils.WriteCacheListener() {
                        @Override
                        public void onComplete(GPCException ex, boolean isSuccess) {
                            LogUtils.d(TAG, "writeCacheAync:" + isSuccess);
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.e(TAG, "", exception);
                }

            }
        });

    }

    public static String buildCacheFilePath(String userId, String gameId) {
        return getCacheFilePath(userId, gameId);
    }

    public static String getCacheFilePath(String userId, String gameId) {
        // The file name combines the directory name, game id and user id; e.g. game "g1" and user
        // "u9" give realnamestate_g1_u9, passed with the directory name to getDataCacheFilePath.
        String fileName = CACHE_DIR + "_" + gameId + "_" + userId;
        return ModulesManager.pathModule().getDataCacheFilePath(CACHE_DIR, fileName);
    }

    public String getCacheFile(final String userId, final String gameId) {
        return getCacheFilePath(userId, gameId);
    }


    /**
     * The listener always receives the read's exception unchanged, with a backup only when data
     * was read and parsed; empty data or a parse failure gives null.
     */
    public void readBackupAsync(final String userId, final String gameId, final LoadBackupRealnameStateListener listener) {
        CacheUtils.readCacheAync(getCacheFile(userId, gameId), new CacheUtils.ReadCacheListener() {
            @Override
            public void onComplete(GPCException ex, String cacheData) {
                LogUtils.d(TAG, "read cache, empty:" + TextUtils.isEmpty(cacheData));
                if (TextUtils.isEmpty(cacheData)) {
                    LogUtils.d(TAG, "exforReadCache:" + ex.toString());
                    listener.onResult(ex, null);
                } else {
                    RealNameBackup backup = RealNameBackup.fromJson(cacheData);
                    if (backup == null) {
                        LogUtils.e(TAG, "cache data format error.");
                        listener.onResult(ex, null);
                    } else {
                        LogUtils.e(TAG, "cache data format success, return.");
                        listener.onResult(ex, backup);
                    }

                }
            }
        });
    }

    public void checkCachedState(final GPCRealNameVerificationCompatProxy proxy, final GPCVerificationStateListener listener) {
        final String userID = proxy.getUserId();
        final String gameID = proxy.getGameId();
        readBackupAsync(userID, gameID, new LoadBackupRealnameStateListener() {
            @Override
            public void onResult(GPCException ex, RealNameBackup backup) {
                // The current access key is hashed the same way as in writeBackupCache, so a
                // changed key invalidates the backup; a valid backup is returned with no error and
                // 0 as the third value.
                if (backup != null && backup.isBackupValid(new MD5().getMD5ofStr(proxy.getAccessKey()))) {
                    LogUtils.i(TAG, "use cache");
                    listener.onResult(GPCException.noneException(), backup.getResult(), 0);
                } else {
                    requestSsoTokenState(proxy, backup, listener);
                }
            }
        });
    }

    /**
     * cache may be null. An empty token produces error 290105 wrapping exception.getException(),
     * sent with the stale result and its backup time when a backup exists, or with a null result
     * and 0 when it doesn't.
     */
    public void requestSsoTokenState(final GPCRealNameVerificationCompatProxy proxy, final RealNameBackup cache, final GPCVerificationStateListener listener) {
        proxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String data) {
                if (TextUtils.isEmpty(data)) {
                    LogUtils.e(TAG, "SSOToken is null");
                    GPCException exceptionp = GPCException.exception("290105",
                            null,
                            null,
                            exception.getException());
                    if (cache == null) {
                        listener.onResult(exceptionp, null, 0);
                    } else {
                        listener.onResult(exceptionp, cache.getResult(), cache.getTimestamp());
                    }
                } else {
                    requestVerificationState(data, proxy, cache, listener);
                }
            }
        });
    }

    /**
     * On error, a stale backup wins over the service's result whenever one exists. On success, the
     * result is saved as the new backup before the listener receives it with 0. So across all
     * paths, a non-zero third value always comes from a stale fallback backup.
     */
    public final void requestVerificationState(String ssoToken, final GPCRealNameVerificationCompatProxy proxy, final RealNameBackup cache, final GPCVerificationStateListener listener) {
        verificationService.requestState(ssoToken, proxy.getUserId(), proxy.getGameId(), new VerificationStateListener() {
            @Override
            public void onResult(GPCException ex, GPCRealNameVerificationResult verificationResult) {
                if (ex.isOccurred()) {
                    LogUtils.d(TAG, "read cache");
                    if (cache == null) {
                        listener.onResult(ex, verificationResult, 0);
                    } else {
                        listener.onResult(ex, cache.getResult(), cache.getTimestamp());
                    }
                } else {
                    LogUtils.d(TAG, "verificationResult received");
                    saveVerificationResult(verificationResult, proxy);
                    listener.onResult(ex, verificationResult, 0);
                }
            }
        });
    }

    /**
     * Delegates to the static writeBackupCache with the proxy's user id, game id and access key.
     */
    public final void saveVerificationResult(final GPCRealNameVerificationResult result, final GPCRealNameVerificationCompatProxy service) {
        RealNameCacheService.writeBackupCache(result, service.getUserId(), service.getGameId(), service.getAccessKey());
    }

}
