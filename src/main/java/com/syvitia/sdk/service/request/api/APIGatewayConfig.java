/*
 * Holds a game ID, token and secret key and converts them to and from a JSON string.
 * toPersistenceData writes a JSON object with the keys gameId, token and secretKey, and
 * createFromData reads the same three keys back.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIGateway 配置
 */
public class APIGatewayConfig {

	private static final String TAG = "APIGatewayConfig";

	// APIGateway 请求头中IGG-GameID的值
	private String gameId;

	// APIGateway 颁发的token值
	private String token;

	// 生成sign签名的密钥，由APIGateway颁发, 不能在程序中直接设置, 应该动态获取, 以免泄露
	private String secretKey;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * A null field is left out of the JSON, since org.json removes a key when put is given null.
	 */
	public String toPersistenceData() {
		JSONObject json = new JSONObject();
		try {
			json.put("gameId", gameId);
			json.put("token", token);
			json.put("secretKey", secretKey);
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
		}
		return json.toString();
	}

	/**
	 * Returns null when the data is not valid JSON or any of the three keys is missing, so a
	 * config saved with a null field does not load back.
	 */
	public static APIGatewayConfig createFromData(String data) {
		try {
			APIGatewayConfig config = new APIGatewayConfig();
			JSONObject jsonObject = new JSONObject(data);
			config.gameId = jsonObject.getString("gameId");
			config.token = jsonObject.getString("token");
			config.secretKey = jsonObject.getString("secretKey");
			return config;
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
		}

		return null;
	}
}
