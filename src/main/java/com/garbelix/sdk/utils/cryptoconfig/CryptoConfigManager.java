/*
 * Holds the crypto configuration bytes received at run time and turns them into a parsed
 * GPCCryptoConfigV1 that CryptoV1 uses for request signing. setCryptoConfig stores the bytes and
 * their length and drops any earlier parsed result. parseCryptoConfigIfNeed, run from onAsyncInit,
 * decodes the bytes through the native Amplifier library only when HTTP crypto is enabled, nothing
 * is parsed yet and at least 1024 bytes are held. createCrypto passes the current parsed config
 * and length to a new CryptoV1, so the result depends on parsing having already run.
 */
package com.garbelix.sdk.utils.cryptoconfig;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCCryptoConfigV1;
import com.garbelix.sdk.jni.Amplifier;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.util.LogUtils;

public class CryptoConfigManager implements Module {
    private static final String TAG = "CryptoConfigManager";
    /**
     * Created on the first shareInstance call and returned on every later call.
     */
    private static CryptoConfigManager shareInstance;
    public GPCCryptoConfigV1 cryptoConfigV1;
    /**
     * The bytes and their length are static and always change together in clear and
     * setCryptoConfig, while the parsed result is an instance field.
     */
    private static byte[] cryptoConfig;
    private static long cryptoConfigLen;

    public static CryptoConfigManager shareInstance() {
        if (shareInstance == null) {
            shareInstance = new CryptoConfigManager();
        }
        return shareInstance;
    }

    public void clear() {
        LogUtils.d(TAG, "Clear");
        cryptoConfigLen = 0;
        cryptoConfig = null;
        cryptoConfigV1 = null;
    }

    /**
     * Passes whatever is current, including a null parsed config before parsing, which makes the
     * new CryptoV1's sign return early.
     */
    public CryptoV1 createCrypto(GPCConfiguration config) {
        return new CryptoV1(config, cryptoConfigV1, cryptoConfigLen);
    }

    public long getCryptoConfigLen() {
        return cryptoConfigLen;
    }

    public void initialize() {
        LogUtils.d(TAG, "Initialize");
    }

    @Override
    public void onAsyncInit() {
        initialize();
        parseCryptoConfigIfNeed();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    public void parseCryptoConfigIfNeed() {
        LogUtils.i(TAG, "IsHTTPCryptoEnable:" + GPCConfigurationManager.sharedInstance().configuration().isHTTPCryptoEnable());
        if (!GPCConfigurationManager.sharedInstance().configuration().isHTTPCryptoEnable()) {
            return;
        }
        try {
            // Skips when a result is already parsed or fewer than 1024 bytes are held, for example
            // a null config (length 0) or a 500-byte file. CryptoV1.isErrorForConfigLen uses the
            // same bound.
            if (cryptoConfigV1 != null || cryptoConfigLen < 1024) {
                return;
            }
            // 載入算法
            try {
                // A load failure, including linkage errors caught as Throwable, is reported as an
                // event and ends parsing with the field still null, so a later call tries again.
                Amplifier.loadFish();
            } catch (Throwable ex) {
                LogUtils.e(TAG, "guestLoginFinalSignString(loadLibrary) ", ex);
                SDKEventHelper.Companion.guestLoginLoadAlgorithmFail(ex.getLocalizedMessage());
                return;
            }
            LogUtils.i(TAG, "ParseCryptoConfig");
            // 解析資料
            String deRegisterConfig = Amplifier.magnify(Amplifier.STEGANOGRAPHY, cryptoConfig, null, null);
            LogUtils.d(TAG, "deRegisterConfig length:" + (deRegisterConfig == null ? 0 : deRegisterConfig.length()));
            GPCCryptoConfigV1 cryptoConfig = GPCCryptoConfigV1.parseFromJson(deRegisterConfig);
            this.cryptoConfigV1 = cryptoConfig;
            // An empty error message marks success. An exception from decoding or parsing sends
            // its message instead and leaves the field unchanged.
            sendCryptoForParseFileEvent("");
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            LogUtils.e(TAG, "SetDeRegisterConfig", e);
            sendCryptoForParseFileEvent(errorMessage);
        }
    }

    public void setCryptoConfig(byte[] config) {
        // New bytes invalidate the parsed config, so the next parseCryptoConfigIfNeed call decodes
        // them again.
        cryptoConfigV1 = null;
        cryptoConfig = config;
        if (config != null) {
            cryptoConfigLen = config.length;
        } else {
            cryptoConfigLen = 0;
        }
        SDKEventHelper.Companion.logCryptoForReceiveFile(cryptoConfigLen);
        LogUtils.i(TAG, "SetConfig Len:" + cryptoConfigLen);
    }

    public void sendCryptoForParseFileEvent(String errorMessage) {
        String versionName = "";
        if (cryptoConfigV1 != null) {
            versionName = cryptoConfigV1.versionName;
        }
        // Success is judged only by whether a parsed config exists, and a missing version name is
        // sent as "".
        SDKEventHelper.Companion.logCryptoForParseFile(cryptoConfigV1 != null, errorMessage, !TextUtils.isEmpty(versionName) ? versionName : "");
    }
}
