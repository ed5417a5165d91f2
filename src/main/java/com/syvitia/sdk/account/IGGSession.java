/*
 * Holds one signed-in user's login state: the login type, IGG id, access key, verify time, bind
 * flag, third-party fields, extras and a cached SSO token. The string setters turn null into an
 * empty string. isValid and isSessionExpired judge the session from those fields.
 * requestSSOTokenForWeb returns the cached SSO token while it is valid. Otherwise it requests a
 * new token with the access key, caches it and has IGGSessionManager persist the current session.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.service.IGGSessionServiceAGImpl;
import com.syvitia.sdk.account.service.RequestSSOTokenListener;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class IGGSession {

	public static final String TAG = "IGGSession";

    private IGGSDKConstant.IGGLoginType loginType;

    private String IGGId;
	
	/** 登录结果--用户token */
	private String accessKey;
	
	/** 登录结果--校验时间 (UTC) */
	private String timeToVerify;

	/** 游戏token扩展字段 */
	private Map<String,String> extras;
	
	/** 游客绑定IGG账号的情况 */
	private boolean hasBind;

	private String thirdPlatformId;
	
	/** 第三方渠道用户token */
	private String thirdPlatformAccessKey;

	/** SSO Token **/
	private IGGSSOToken ssoToken;

	public IGGSession() {
		LogUtils.d(TAG, "Session " + hashCode() + " create");
	}

	/**
	 * A session is valid when its login type is not NONE and its access key is non-empty. The key
	 * is compared directly, so a session with a non-NONE type must have had setAccesskey called
	 * first; that setter stores "" for null.
	 */
	public boolean isValid() {
		LogUtils.i(TAG, "In isAcceptable");

		boolean ret = true;

		if (loginType == IGGSDKConstant.IGGLoginType.NONE) {
			ret = false;
		}
		else {
			ret = !accessKey.equals("");
		}

		if (ret) {
			LogUtils.i(TAG, "Session is valid");
		}
		else {
			LogUtils.w(TAG, "Session is invalid");
		}

		LogUtils.i(TAG, "Out isAcceptable");
		return ret;
	}
	//判断session是否过期
	public boolean isSessionExpired() {
		// Expired means the current time has reached the parsed verify time. An empty verify time
		// means the session never expires, and any parse or other exception is logged and reported
		// as not expired. Example: a verify time one hour before now parses to an earlier instant,
		// so this returns true.
		try {
			String utc = getTimeToVerify();
			if (!TextUtils.equals("", utc)){
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date dt = sdf.parse(utc);
				if (date.getTime() >= dt.getTime()) {
					return true;
				}
			}
		}
		catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return false;
	}

    public synchronized String getAccesskey() {
        return accessKey;
    }

    public synchronized void setAccesskey(String accesskey) {
        // Storing "" for null keeps the equals call in isValid and the empty checks elsewhere from
        // seeing null.
        this.accessKey = null==accesskey?"":accesskey;
    }

    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        this.timeToVerify = null==timeToVerify?"":timeToVerify;
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public synchronized IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public synchronized void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
        this.loginType = loginType;
    }

    public synchronized String getIGGId() {
        return IGGId;
    }

    public synchronized void setIGGId(String IGGId) {
        this.IGGId = IGGId==null?"":IGGId;
    }

	public synchronized String getThirdPlatformId() {
		return thirdPlatformId;
	}

	public synchronized void setThirdPlatformId(String thirdPlatformId) {
		this.thirdPlatformId = null==thirdPlatformId?"":thirdPlatformId;
	}

	@Deprecated
	public synchronized String getThirdPlatformAccessKey() {
		return thirdPlatformAccessKey;
	}

	@Deprecated
	 public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
		 this.thirdPlatformAccessKey = null==thirdPlatformAccessKey?"":thirdPlatformAccessKey;
	 }

	public synchronized Map<String,String> getExtra() {
		return extras;
	}

	public synchronized void setExtra(Map<String,String> extra) {
		// The given map reference is stored as is, and null is kept as null.
		this.extras = extra;
	}

	public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + loginType);
        LogUtils.i(TAG, "Session IGG Id: " + IGGId);
        // A key is printed only when it is null or empty; any non-empty key is masked with
        // asterisks.
        LogUtils.i(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? accessKey : "******"));
        LogUtils.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        LogUtils.i(TAG, "Session bind state: " + hasBind);
        LogUtils.i(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        LogUtils.i(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? thirdPlatformAccessKey : "******"));
    }

	public void setSsoToken(IGGSSOToken ssoToken) {
		this.ssoToken = ssoToken;
	}

	/**
	 * 获取缓存的SSO Token 数据
     */
	public IGGSSOToken getSsoToken() {
		return ssoToken;
	}

	/**
	 * 获取网页登录验证绑定用的 SSO Token 数据
	 * @param eventSource 请求入口 source 信息
	 * @param listener 结果回调接口
     */
	public synchronized void requestSSOTokenForWeb(final String eventSource, final IGGRequestSSOTokenForWebListener listener ) {
		// A cached token is returned without a network call only if its own isValid check passes.
		// An expired token falls through to a new request but stays in the cache as a fallback.
		if (IGGSession.this.ssoToken != null ){
			LogUtils.d(TAG, "Web SSO Token memory cache exist.");
			if (IGGSession.this.ssoToken.isValid()) {
				// 无缓存或已过期时才重新生成 ssoToken
				LogUtils.d(TAG, "cached Web SSO Token is valid. ExpiresAt:" + IGGSession.this.ssoToken.getExpiresAt());
				listener.onComplete(IGGException.noneException(), IGGSession.this.ssoToken.getSsoToken());
				return;
			}
		}

		IGGSessionServiceAGImpl service = new IGGSessionServiceAGImpl();
		service.requestSSOToken(accessKey, new RequestSSOTokenListener() {
			@Override
			public void onFinished(IGGException e, IGGSSOToken ssoToken) {
				// On failure, any cached token string, even an expired one, is reported as
				// success, and the failure is logged as an event under eventSource. With no cached
				// string, the error is mapped through REQUEST_SSO_TOKEN_MAP using the code passed
				// here, and the token is null.
				if (e.isOccurred()) {
					// 请求失败时缓存如果存在则使用缓存中结果，否则返回错误信息
					if (IGGSession.this.ssoToken != null && !TextUtils.isEmpty(IGGSession.this.ssoToken.getSsoToken())){
						listener.onComplete(IGGException.noneException(), IGGSession.this.ssoToken.getSsoToken());
						SDKEventHelper.Companion.logSSOTokenFailedEvent(e, eventSource);
					} else {
						listener.onComplete(IGGException.createException(e, IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004"), null);
					}
				} else {
					// The new token replaces the cache before the manager persists its current
					// session, so the stored copy includes it when this session is the current
					// one.
					IGGSession.this.ssoToken = ssoToken;
					IGGSessionManager.sharedInstance().storeCurrentSession();
					listener.onComplete(IGGException.noneException(), IGGSession.this.ssoToken.getSsoToken());
				}
			}
		});
	}

	/**
	 * Receives either a none-exception with the token string, or an error with a null string.
	 */
	public interface IGGRequestSSOTokenForWebListener {
		void onComplete(IGGException e, String ssoTokenStr);
	}
}
