/*
 * Holds a web single-sign-on token, its creation and expiry times, and the access key it belongs
 * to, and decides whether the token can still be used. A token is built in one of two ways: from a
 * server response through createFormJson, or from a stored string through
 * createFormPersistenceJson. toPersistenceJson writes the form that createFormPersistenceJson
 * reads back. isValid accepts only a non-empty token whose expiry lies more than five minutes
 * ahead.
 */
package com.syvitia.sdk.account.ssotoken;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGSSOToken {

	private static final String TAG = "IGGWebSSOToken";

	/**
	 * Equals 300000 ms, so a token counts as expired five minutes before its real expiry.
	 */
	private static final long EXOIRES_OFFSET = 1000 * 60 * 5;//web sso token 有效期校验偏移量：5min

	public static final String KEY_WEB_SSO_TOKEN = "web_sso_token";
	public static final String KEY_CREATE_AT = "create_at";
	public static final String KEY_EXPIRES_AT = "expires_at";
	public static final String KEY_ACCESS_KEY = "access_key";

	private String ssoToken;
	private long createAt;
	private long expiresAt;//time in seconds

	private String accessKey;

	public IGGSSOToken(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	/**
	 * 判断当前sso token是否可用
	 *
	 * @return true: 可用，false: 不可用
	 */
	public boolean isValid() {
		//1. 判断token是否存在
		if (TextUtils.isEmpty(ssoToken)) {
			LogUtils.d(TAG, "SSO Token is null");
			return false;
		}

		//2. 判断token是否过期
		if (System.currentTimeMillis() + EXOIRES_OFFSET > ((long) expiresAt * 1000)) {
			LogUtils.d(TAG, "SSO Token is overdued");
			return false;
		}

		return true;
	}

	/**
	 * build SSO Token instant from webview request
	 *
	 * @param accessKey
	 * @param responseJson
	 * @return IGGSSOToken
	 * @throws JSONException
	 */
	public static IGGSSOToken createFormJson(String accessKey, JSONObject responseJson) throws JSONException {
		// Reads the server keys "sso_token", "create_at" and "expires_at", which are not the
		// persistence keys. A missing or null key leaves that field at null or 0, and the catch
		// rethrows unchanged.
		try {
			IGGSSOToken webSSOToken = new IGGSSOToken(accessKey);
			if (!responseJson.isNull("sso_token"))
				webSSOToken.setSsoToken(responseJson.getString("sso_token"));
			if (!responseJson.isNull("create_at"))
				webSSOToken.setCreateAt(responseJson.getLong("create_at"));
			if (!responseJson.isNull("expires_at"))
				webSSOToken.setExpiresAt(responseJson.getLong("expires_at"));
			return webSSOToken;
		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * build SSO Token instant from local persistence
	 *
	 * @param persistence
	 * @return IGGSSOToken
	 */
	public static IGGSSOToken createFormPersistenceJson(String persistence) {
		// Null or empty input, and input that fails to parse, both give null instead of a token.
		if (TextUtils.isEmpty(persistence)) return null;

		try {
			JSONObject persistenceObj = new JSONObject(persistence);
			String accessKey = null;
			if (!persistenceObj.isNull(KEY_ACCESS_KEY))
				accessKey = persistenceObj.getString(KEY_ACCESS_KEY);
			IGGSSOToken ssoToken = new IGGSSOToken(accessKey);
			if (!persistenceObj.isNull(KEY_WEB_SSO_TOKEN))
				ssoToken.setSsoToken(persistenceObj.getString(KEY_WEB_SSO_TOKEN));
			if (!persistenceObj.isNull(KEY_CREATE_AT))
				ssoToken.setCreateAt(persistenceObj.getLong(KEY_CREATE_AT));
			if (!persistenceObj.isNull(KEY_EXPIRES_AT))
				ssoToken.setExpiresAt(persistenceObj.getLong(KEY_EXPIRES_AT));
			return ssoToken;
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
		}
		return null;
	}

	/**
	 * Writes the KEY_ names that createFormPersistenceJson reads back. A null ssoToken or
	 * accessKey drops its key, because JSONObject.put removes a key given null.
	 */
	public String toPersistenceJson() {
		try {
			JSONObject persistenceObj = new JSONObject();
			persistenceObj.put(KEY_WEB_SSO_TOKEN, ssoToken);
			persistenceObj.put(KEY_CREATE_AT, createAt);
			persistenceObj.put(KEY_EXPIRES_AT, expiresAt);
			persistenceObj.put(KEY_ACCESS_KEY, accessKey);
			return persistenceObj.toString();
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
			// An empty result is treated by createFormPersistenceJson as "no token", so it reads
			// back as null.
			return "";
		}
	}

}
