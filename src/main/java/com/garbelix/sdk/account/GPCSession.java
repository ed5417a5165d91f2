/*
 * Holds one logged-in user's credentials and account flags, plus a cached web SSO token. Most
 * accessors are synchronized on the session, and the string setters turn null into an empty
 * string. requestSSOTokenForWeb reuses a valid cached token or asks /ums/member/sso_token with the
 * access key, then sets the new token and calls storeCurrentSession on GPCSessionManager.
 * createDataStruct and parseDataStruct move the user id, access key and token to and from
 * encrypted storage; parseDataStruct restores only the key and the token.
 */
package com.garbelix.sdk.account;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.account.utils.EncryptedStorageUtil;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GPCSession {

    public static final String TAG = "GPCSession";

    /**
     * Starts null; isValid rejects only NONE, so a null type with a non-empty key counts as valid.
     */
    private GPCSDKConstant.GPCLoginType loginType;

    /**
     * Null on a fresh session; setUserId turns null into "" from then on.
     */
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

    /**
     * The hash code in the log tells session instances apart.
     */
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
            // TextUtils.isEmpty treats null and "" alike, so a never-set key and one set to null
            // both give false.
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
        // Null becomes "", the same rule the other string setters follow.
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
        // Stored by reference; later changes to the caller's map show through getExtra.
        this.extras = extra;
    }

    public synchronized boolean isAccountNewlyCreated() {
        return accountNewlyCreated;
    }

    public synchronized void setAccountNewlyCreated(boolean accountNewlyCreated) {
        this.accountNewlyCreated = accountNewlyCreated;
    }

    /**
     * Called by requestSSOTokenForWeb with each newly fetched token; null clears it, so
     * getWebSSOToken returns null.
     */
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
     * The web SSO token for a page or web API: the cached one while it is valid, else a new one for
     * this session's access key (/ums/member/sso_token), kept in the session. When the request
     * fails a cached token is still given; without one the error (1150xx) comes with a null token.
     */
    public void requestSSOTokenForWeb(final String eventSource, final GPCRequestSSOTokenForWebListener listener) {
        // A valid cached token answers at once on the calling thread, with no request.
        if (ssoToken != null && ssoToken.isValid()) {
            listener.onComplete(GPCException.noneException(), ssoToken.getSsoToken());
            return;
        }
        // The key is captured here, so the new token is tied to the key the request was sent with,
        // even if the session's key changes meanwhile.
        final String key = getAccesskey();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", key);
        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/ums/member/sso_token")
                .parameters(params)
                .method(GPCServiceRequest.RequestMethod.GET)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exception, String rawResponse, GPCServiceRequest.ResponseExtraData extraData) {
                        GPCException error = exception;
                        try {
                            // A transport success still needs error.code 0 in the body, as in
                            // {"error":{"code":0},"data":{...}}; code 3 becomes 115004 with 3
                            // underneath.
                            if (!exception.isOccurred()) {
                                JSONObject json = new JSONObject(rawResponse);
                                int code = json.getJSONObject("error").getInt("code");
                                if (code == 0) {
                                    setSSOToken(GPCSSOToken.createFormJsonForAccessKeyReponse(key, json.getJSONObject("data")));
                                    // storeCurrentSession is called after the token is set and
                                    // before the listener is told, so a save of this session
                                    // includes the new token.
                                    GPCSessionManager.sharedInstance().storeCurrentSession();
                                    listener.onComplete(GPCException.noneException(), getWebSSOToken());
                                    return;
                                }
                                error = GPCException.exception("115004").underlyingException(GPCException.exception("" + code));
                            } else {
                                // Transport failures go through REQUEST_SSO_TOKEN_MAP, with 115004
                                // as the fallback code.
                                error = GPCException.createException(exception, GPCErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004");
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            error = GPCException.exception("115004").underlyingException(GPCException.exception("5001"));
                        }
                        LogUtils.w(TAG, eventSource + " web sso token failed: " + error.getReadableUniqueCode());
                        // Reached only on failure. A cached token string, even one that failed
                        // isValid above, is still returned as success and the error is only
                        // logged; without one, the caller gets the error and null.
                        if (!TextUtils.isEmpty(getWebSSOToken())) {
                            listener.onComplete(GPCException.noneException(), getWebSSOToken());
                        } else {
                            listener.onComplete(error, null);
                        }
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

    /**
     * As above, with the result wrapped as a GPCSSOTokenException.
     */
    public void requestSSOTokenForWeb(final String eventSource, final GPCRequestSSOTokenForWebExceptionListener listener) {
        // Delegates to the plain overload, so caching and fallback are the same; success is
        // wrapped too, as a GPCSSOTokenException around the none exception.
        requestSSOTokenForWeb(eventSource, new GPCRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(GPCException exception, String ssoToken) {
                listener.onComplete(new GPCSSOTokenException(exception), ssoToken);
            }
        });
    }

    public interface GPCRequestSSOTokenForWebListener {
        void onComplete(GPCException exception, String ssoToken);
    }

    public interface GPCRequestSSOTokenForWebExceptionListener {
        void onComplete(GPCSSOTokenException exception, String ssoToken);
    }

    /**
     * The secret part of the session, as kept in encrypted storage.
     */
    public synchronized EncryptedStorageUtil.DataStruct createDataStruct() {
        // Login type, bind state, extras, verify time and the third-platform fields are left out
        // of the stored struct.
        EncryptedStorageUtil.DataStruct data = new EncryptedStorageUtil.DataStruct();
        data.userId = userId;
        data.accessKey = accessKey;
        // The token goes in as its own persistence JSON, or null when none is cached.
        data.SSOTokenData = ssoToken == null ? null : ssoToken.toPersistenceJson();
        return data;
    }

    public synchronized void parseDataStruct(EncryptedStorageUtil.DataStruct data) {
        if (data == null) {
            return;
        }
        // userId is written by createDataStruct but not read back here; the key goes through
        // setAccesskey, so null becomes "".
        setAccesskey(data.accessKey);
        // An empty token string keeps the session's current token instead of clearing it.
        if (!TextUtils.isEmpty(data.SSOTokenData)) {
            ssoToken = GPCSSOToken.createFormPersistenceJson(data.SSOTokenData);
        }
    }

    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + loginType);
        LogUtils.i(TAG, "Session user Id: " + userId);
        // A set key prints as ******; an empty or null one prints as itself, so its absence shows.
        LogUtils.i(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? accessKey : "******"));
        LogUtils.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        LogUtils.i(TAG, "Session bind state: " + hasBind);
        LogUtils.i(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        LogUtils.i(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? thirdPlatformAccessKey : "******"));
    }
}
