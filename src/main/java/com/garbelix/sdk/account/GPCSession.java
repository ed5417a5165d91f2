package com.garbelix.sdk.account;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.account.utils.EncryptedStorageUtil;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * Holds one login's identity and tokens; most accessors are synchronized on the instance, the SSO
 * token accessors are not.
 */
public class GPCSession {

    public static final String TAG = "GPCSession";

    private GPCSDKConstant.GPCLoginType loginType;

    private String userId;

    /** 登录结果--用户token */
    private String accessKey;

    /** 登录结果--校验时间 (UTC) */
    private String timeToVerify;

    /** 游戏token扩展字段 */
    private Map<String, String> extras;

    /** 游客绑定账号的情况 */
    private boolean hasBind;

    private String thirdPlatformId;

    /** 第三方渠道用户token */
    private String thirdPlatformAccessKey;

    /** 本次登录是否新建了账号 */
    private boolean accountNewlyCreated;

    /** SSO Token **/
    private GPCSSOToken ssoToken;

    public GPCSession() {
        LogUtils.d(TAG, "Session " + hashCode() + " create");
    }

    /**
     * Login type NONE is invalid whatever the key holds; otherwise a non-empty access key is.
     */
    public boolean isValid() {
        boolean ret;
        if (loginType == GPCSDKConstant.GPCLoginType.NONE) {
            ret = false;
        } else {
            ret = !TextUtils.isEmpty(accessKey);
        }
        if (ret) {
            LogUtils.i(TAG, "Session is valid");
        } else {
            LogUtils.w(TAG, "Session is invalid");
        }
        return ret;
    }


    public synchronized String getAccesskey() {
        return accessKey;
    }

    public synchronized void setAccesskey(String accesskey) {
        // Null is stored as "" so equality checks elsewhere need no null guard.
        this.accessKey = null == accesskey ? "" : accesskey;
    }

    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        this.timeToVerify = null == timeToVerify ? "" : timeToVerify;
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public synchronized GPCSDKConstant.GPCLoginType getLoginType() {
        return loginType;
    }

    public synchronized void setLoginType(GPCSDKConstant.GPCLoginType loginType) {
        this.loginType = loginType;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {
        this.thirdPlatformId = null == thirdPlatformId ? "" : thirdPlatformId;
    }

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        this.thirdPlatformAccessKey = null == thirdPlatformAccessKey ? "" : thirdPlatformAccessKey;
    }

    public synchronized Map<String, String> getExtra() {
        return extras;
    }

    public synchronized void setExtra(Map<String, String> extra) {
        this.extras = extra;
    }

    public synchronized boolean isAccountNewlyCreated() {
        return accountNewlyCreated;
    }

    public synchronized void setAccountNewlyCreated(boolean accountNewlyCreated) {
        this.accountNewlyCreated = accountNewlyCreated;
    }

    public void setSSOToken(GPCSSOToken ssoToken) {
        this.ssoToken = ssoToken;
    }


    /**
     * 网页登录验证用的 SSO Token 字符串；没有缓存时为 null
     */
    public String getWebSSOToken() {
        return ssoToken == null ? null : ssoToken.getSsoToken();
    }

    /**
     * The secret part of the session, as kept in encrypted storage.
     */
    public synchronized EncryptedStorageUtil.DataStruct createDataStruct() {
        EncryptedStorageUtil.DataStruct data = new EncryptedStorageUtil.DataStruct();
        data.userId = userId;
        data.accessKey = accessKey;
        data.SSOTokenData = ssoToken == null ? null : ssoToken.toPersistenceJson();
        return data;
    }

    public synchronized void parseDataStruct(EncryptedStorageUtil.DataStruct data) {
        if (data == null) {
            return;
        }
        setAccesskey(data.accessKey);
        if (!TextUtils.isEmpty(data.SSOTokenData)) {
            ssoToken = GPCSSOToken.createFormPersistenceJson(data.SSOTokenData);
        }
    }

    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + loginType);
        LogUtils.i(TAG, "Session user Id: " + userId);
        // Secrets are masked when non-empty; empty or null values are printed as they are.
        LogUtils.i(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? accessKey : "******"));
        LogUtils.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        LogUtils.i(TAG, "Session bind state: " + hasBind);
        LogUtils.i(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        LogUtils.i(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? thirdPlatformAccessKey : "******"));
    }
}
