/*
 * Produces a request signature from query parameters and a timestamp using a parsed crypto
 * configuration, and decides whether anti-cheat signing applies. sign chains AES, an MD5 step,
 * signNative and RSA. AES, signNative and RSA each call the native Amplifier library or RSAHelper,
 * catch their own exceptions, return an empty string on failure and log an encryption event with
 * their own step code. AES, RSA and signNative read the parsed config outside their try blocks, so
 * they need it to be non-null, which sign checks first. enableAnticheat checks the HTTP crypto
 * switch, the config length, the disabled SDK versions and the enabled game IDs, in that order.
 */
package com.garbelix.sdk.utils.cryptoconfig;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCCryptoConfigV1;
import com.garbelix.sdk.jni.Amplifier;
import com.garbelix.sdk.utils.common.RSAHelper;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.Base64;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;
import com.garbelix.util.VersionUtil;

import java.util.Locale;
import java.util.Map;

public class CryptoV1 {
    private static final String TAG = "CryptoV1";
    private GPCConfiguration configuration;
    private GPCCryptoConfigV1 cryptoConfigV1;
    private long cryptoConfigLen;
    /**
     * Copied from the config at construction, and null when no parsed config was given.
     */
    private String versionName;

    public CryptoV1(GPCConfiguration configuration, GPCCryptoConfigV1 cryptoConfigV1, long cryptoConfigLen) {
        this.cryptoConfigV1 = cryptoConfigV1;
        this.cryptoConfigLen = cryptoConfigLen;
        this.configuration = configuration;
        if (cryptoConfigV1 != null) {
            this.versionName = cryptoConfigV1.versionName;
        }
    }

    /**
     * The first spriteCtxS call receives -1 and its return becomes spriteCtx; later calls pass
     * that value and ignore their returns. Entries go in the map's iteration order, then
     * fishSpriteCtxCalc takes the version name and the Base64-decoded config data.
     */
    public String AES(Map<String, String> querysForSign) {
        String result = "";
        String eventVersionName = this.cryptoConfigV1.versionName;
        String message = "";
        boolean eventSuccess = false;
        try {
            // A null map skips native work and returns "", which sign treats as failure. An empty
            // map sends -1 unchanged to fishSpriteCtxCalc.
            if (querysForSign != null) {
                int spriteCtx = -1;
                for (Map.Entry<String, String> entry : querysForSign.entrySet()) {
                    LogUtils.d(TAG, "result:" + spriteCtx);
                    LogUtils.d(TAG, "Key:" + entry.getKey());
                    LogUtils.d(TAG, "Value:" + entry.getValue());
                    if (spriteCtx == -1) {
                        spriteCtx = Amplifier.spriteCtxS(spriteCtx, entry.getKey(), entry.getValue());
                    } else {
                        Amplifier.spriteCtxS(spriteCtx, entry.getKey(), entry.getValue());
                    }
                }
                result = Amplifier.fishSpriteCtxCalc(spriteCtx, this.cryptoConfigV1.versionName, Base64.decode(this.cryptoConfigV1.data));
                eventSuccess = true;
            } else {
                message = "querysForSign == null";
            }
        } catch (Exception e) {
            message = e.getMessage();
            LogUtils.e(TAG, "AES", e);
        }
        // AES, signNative and RSA log p1001, p1002 and p1003 respectively, so events separate the
        // three steps.
        String eventCipherCode = "p1001";
        SDKEventHelper.Companion.logCryptoForEncrypt(
                eventCipherCode,
                eventSuccess,
                message,
                !TextUtils.isEmpty(eventVersionName) ? eventVersionName : ""
        );
        return result;
    }

    public RSAHelper.RSAPaddingType RSAPaddingType() {
        // Types 0 and 1 select PKCS padding, and every other value, for example 2, selects OAEP.
        if (this.cryptoConfigV1.RSAEncryptionType == 0 || this.cryptoConfigV1.RSAEncryptionType == 1) {
            return RSAHelper.RSAPaddingType.PKCS;
        } else {
            return RSAHelper.RSAPaddingType.OAEP;
        }
    }

    public String RSA(String aesTimestampMD5Value) {
        String result = "";
        boolean eventSuccess = false;
        String message = "";
        String eventVersionName = this.cryptoConfigV1.versionName;
        try {
            // Despite the parameter name, sign passes signNative's output here, encrypted with the
            // configured key and the padding chosen above.
            result = RSAHelper.encrypt(aesTimestampMD5Value,
                    this.cryptoConfigV1.RSAEncryptionKey,
                    RSAPaddingType());
            eventSuccess = true;
        } catch (Exception e) {
            message = e.getMessage();
            LogUtils.e(TAG, "RSA", e);
        }
        String eventCipherCode = "p1003";
        SDKEventHelper.Companion.logCryptoForEncrypt(
                eventCipherCode,
                eventSuccess,
                message,
                !TextUtils.isEmpty(eventVersionName) ? eventVersionName : ""
        );
        return result;
    }

    /**
     * 是否需要開啟反作弊
     */
    public boolean enableAnticheat() {
        // The first decisive check returns, so a disabled SDK version beats an enabled game ID:
        // disableSDKVersions ["*"] turns signing off even when enableAnticheatGameIDs holds "*".
        if (!this.configuration.isHTTPCryptoEnable()) {
            return false;
        }

        if (isErrorForConfigLen()) {
            return false;
        }

        LogUtils.d(TAG, "GenerateCodebase:" + VersionUtil.getSDKVersion());

        if (cryptoConfigV1 != null && cryptoConfigV1.disableSDKVersions != null) {
            for (String sdkVersion : cryptoConfigV1.disableSDKVersions) {
                LogUtils.d(TAG, "disableSDKVersion:" + sdkVersion);
                // A "*" entry disables every SDK version; otherwise only an exact match with the
                // current version string disables it.
                if (TextUtils.equals(sdkVersion, "*")) {
                    return false;
                } else if (TextUtils.equals(VersionUtil.getSDKVersion(), sdkVersion)) {
                    return false;
                }
            }
        }
        if (cryptoConfigV1 != null && cryptoConfigV1.enableAnticheatGameIDs != null) {
            for (String gameID : cryptoConfigV1.enableAnticheatGameIDs) {
                LogUtils.d(TAG, "gameID:" + gameID);
                // A "*" entry enables every game; otherwise the configured game ID must match
                // exactly.
                if (TextUtils.equals(gameID, "*")) {
                    return true;
                } else if (TextUtils.equals(configuration.getGameId(), gameID)) {
                    return true;
                }
            }
        }
        // A null config, null lists or no matching game ID all leave it off.
        return false;

    }

    public String getVersionName() {
        return this.versionName;
    }


    public boolean isErrorForConfigLen() {
        LogUtils.d(TAG, "GetCryptoConfigLen:" + this.cryptoConfigLen);
        // Anything below 1024 bytes counts as an error: length 0 from a null config fails, and
        // exactly 1024 passes.
        return this.cryptoConfigLen < 1024;
    }

    /**
     * Steps run in order: AES digest of the queries, then "digest&timestamp", then its lowercase
     * MD5, then a native signature, then RSA. The first step that yields an empty string sets its
     * flag, clears success and returns. Intermediate values are kept on the result for
     * diagnostics. The success field is never set to true here, so callers should test whether
     * "sign" is set.
     */
    public DeRegisterSignInfo sign(String timestamp, Map<String, String> querysForSign) {
        DeRegisterSignInfo deRegisterSignInfo = new DeRegisterSignInfo();
        // Returning here also protects AES, signNative and RSA, which read the config outside
        // their try blocks.
        if (this.cryptoConfigV1 == null) {
            deRegisterSignInfo.parsingConfiguration = false;
            deRegisterSignInfo.success = false;
            return deRegisterSignInfo;
        }
        // 載入算法
        try {
            // The library is loaded before every signing, and a load failure is marked through
            // parsingConfiguration, like a missing config.
            Amplifier.loadFish();
        } catch (Throwable ex) {
            LogUtils.e(TAG, "guestLoginFinalSignString(loadLibrary) ", ex);
            SDKEventHelper.Companion.guestLoginLoadAlgorithmFail(ex.getLocalizedMessage());
            deRegisterSignInfo.parsingConfiguration = false;
            deRegisterSignInfo.success = false;
            return deRegisterSignInfo;
        }
        try {
            String aesValue = AES(querysForSign);
            deRegisterSignInfo.aesValue = aesValue;
            if (TextUtils.isEmpty(aesValue)) {
                deRegisterSignInfo.AES = false;
                deRegisterSignInfo.success = false;
                return deRegisterSignInfo;
            }
            // For example, digest "abc" and timestamp "123" give "abc&123".
            String aesTimestampValue = aesValue + "&" + timestamp;
            deRegisterSignInfo.aesTimestampValue = aesTimestampValue;
            String aesTimestampMD5ValueMd5 = new MD5().getMD5ofStr(aesTimestampValue);
            // Lowercased with a fixed English locale so the hex digest does not change with the
            // device locale.
            String aesTimestampMD5Value = aesTimestampMD5ValueMd5.toLowerCase(Locale.ENGLISH);
            deRegisterSignInfo.aesTimestampMD5Value = aesTimestampMD5Value;
            LogUtils.d(TAG, "md5:" + aesTimestampMD5Value);
            String signNativeValue = signNative(aesTimestampMD5Value);
            deRegisterSignInfo.signValue = signNativeValue;
            if (TextUtils.isEmpty(signNativeValue)) {
                deRegisterSignInfo.signNative = false;
                deRegisterSignInfo.success = false;
                return deRegisterSignInfo;
            }
            String RSAValue = RSA(signNativeValue);
            deRegisterSignInfo.RSAValue = RSAValue;
            if (TextUtils.isEmpty(RSAValue)) {
                deRegisterSignInfo.RSA = false;
                deRegisterSignInfo.success = false;
                return deRegisterSignInfo;
            }
            deRegisterSignInfo.sign = RSAValue;
        } catch (Exception e) {
            LogUtils.e(TAG, "Sign", e);
        }
        return deRegisterSignInfo;
    }

    public String signNative(String md5) {
        String result = "";
        boolean eventSuccess = false;
        String message = "";
        String eventVersionName = this.cryptoConfigV1.versionName;
        try {
            // The MD5 string goes in as UTF-8 bytes along with the Base64-decoded config data. Any
            // exception, including malformed data, yields "" and a failed p1002 event.
            result = Amplifier.magnify(Amplifier.CGI_SIGN_V2, md5.getBytes("UTF-8"), Base64.decode(this.cryptoConfigV1.data), null);
            eventSuccess = true;
        } catch (Exception e) {
            message = e.getMessage();
            LogUtils.e(TAG, "SignNative", e);
        }
        String eventCipherCode = "p1002";
        SDKEventHelper.Companion.logCryptoForEncrypt(
                eventCipherCode,
                eventSuccess,
                message,
                !TextUtils.isEmpty(eventVersionName) ? eventVersionName : ""
        );
        return result;
    }
}
