package com.syvitia.sdk.realname.service;

import android.text.TextUtils;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGRealNameVerificationCompatProxy;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.error.IGGRealNameErrorCode;
import com.syvitia.sdk.realname.helper.RealNameBackupState;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

/**
 * Caches real-name verification results per game and player. A backup is used while it is still
 * valid; otherwise the server is asked, and when asking fails the backup (stale or not) stands in
 * with the error and its timestamp, so callers can tell a cached answer from a fresh one.
 */
public class RealNameVerificationCacheService {

    private static final String TAG = "RealNameVerificationCacheService";
    private static final String CACHE_DIR = "realnamestate";

    private RealNameVerificationService verificationService = MiscFactory.getRealNameVerificationService();

    private static String cacheFilePath(String iggId, String gameId) {
        // One file per game and user, e.g. gameId "7" and iggId "42" give "realnamestate_7_42"; a
        // null id is written as "null".
        return ModulesManager.pathModule().getDataCacheFilePath(CACHE_DIR, CACHE_DIR + "_" + gameId + "_" + iggId);
    }

    /**
     * An empty or unreadable cache gives a null backup.
     */
    public void readBackupState(String iggId, String gameId, LoadBackupRealnameStateListener listener) {
        // The listener is called before this method returns, always with no error.
        String cacheData = FileHelper.readStringFromFile(cacheFilePath(iggId, gameId));
        LogUtils.d(TAG, "read cache, empty:" + TextUtils.isEmpty(cacheData));
        // Corrupt JSON also gives null, the same as no cache at all.
        RealNameBackupState backup = TextUtils.isEmpty(cacheData) ? null : RealNameBackupState.fromJson(cacheData);
        listener.onResult(IGGException.noneException(), backup);
    }

    /**
     * Only the MD5 of the access key is stored, so a backup is refused once the key changes.
     */
    public void writeBackupState(IGGRealNameVerificationResult result, String iggId, String gameId, String accessKey) {
        RealNameBackupState backup = new RealNameBackupState();
        backup.setResult(result);
        backup.setAccessKeyMd5(new MD5().getMD5ofStr(accessKey));
        backup.setTimestamp(System.currentTimeMillis());
        String path = cacheFilePath(iggId, gameId);
        // The write is skipped when the file cannot be created; a failure is only logged and
        // leaves the old content.
        boolean written = FileHelper.createFileIfNotExist(path) && FileHelper.writeStringToFile(path, backup.toJson());
        LogUtils.d(TAG, "write cache:" + written);
    }

    public void loadBackupState(final IGGRealNameVerificationCompatProxy proxy, final IGGVerificationStateListener listener) {
        readBackupState(proxy.getIGGId(), proxy.getGameId(), new LoadBackupRealnameStateListener() {
            @Override
            public void onResult(IGGException error, RealNameBackupState backup) {
                // A valid backup comes with timestamp 0, like a fresh result.
                if (backup != null && backup.isValid(new MD5().getMD5ofStr(proxy.getAccessKey()))) {
                    LogUtils.i(TAG, "use cache");
                    listener.onResult(IGGException.noneException(), backup.getResult(), 0);
                } else {
                    // An invalid backup is still handed on as the fallback for a failed request.
                    requestState(proxy, backup, listener);
                }
            }
        });
    }

    private void requestState(final IGGRealNameVerificationCompatProxy proxy, final RealNameBackupState backup, final IGGVerificationStateListener listener) {
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException exception, String ssoToken) {
                // Without an SSO token the server is not asked; the backup, whatever its validity,
                // stands in.
                if (TextUtils.isEmpty(ssoToken)) {
                    LogUtils.e(TAG, "SSOToken is null");
                    IGGException error = IGGException.exception(IGGRealNameErrorCode.STATE_ERROR_FOR_SSO_TOKEN, null, null, exception);
                    // No request ran, so there is no server result to pass.
                    fallback(error, null, backup, listener);
                    return;
                }
                verificationService.requestState(ssoToken, proxy.getIGGId(), proxy.getGameId(), new VerificationStateListener() {
                    @Override
                    public void onResult(IGGException error, IGGRealNameVerificationResult result) {
                        if (error.isOccurred()) {
                            // A present backup replaces the server's result even when the server
                            // sent one.
                            fallback(error, result, backup, listener);
                            return;
                        }
                        // Only successful results are written back.
                        writeBackupState(result, proxy.getIGGId(), proxy.getGameId(), proxy.getAccessKey());
                        listener.onResult(error, result, 0);
                    }
                });
            }
        });
    }

    /**
     * A backup is preferred over the failed request's result; its nonzero timestamp marks it as
     * cached.
     */
    private void fallback(IGGException error, IGGRealNameVerificationResult result, RealNameBackupState backup, IGGVerificationStateListener listener) {
        if (backup == null) {
            // Timestamp 0 with an error means no cache was available.
            listener.onResult(error, result, 0);
        } else {
            listener.onResult(error, backup.getResult(), backup.getTimestamp());
        }
    }
}
