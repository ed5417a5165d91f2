/*
 * Builds IGGAppConfData records from an external app config, from an HTTP response's X-IGG header
 * plus its body, or from JSON saved earlier, and turns a record back into that JSON. Both
 * network-side create methods stamp the current time and delegate header parsing to parseXIGG,
 * logging and swallowing its failures so a record is still returned. toJson and create(String) are
 * the save/restore pair, using the context passed to the constructor.
 */
package com.syvitia.sdk.utils.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGExternalAppConfig;
import com.syvitia.sdk.service.appconf.IGGAppConfData;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.util.LogUtils;
import com.syvitia.util.collection.Arrays;
import com.syvitia.util.network.IPUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfDataGenerator {

	private static final String TAG = "AppConfDataGenerator";
	protected static final String STORAGE_VERSION = "1";
	protected Context context;

	public AppConfDataGenerator(Context context) {
		this.context = context;
	}

	/**
	 * Copies the external config's raw text and local flag, fills header-derived fields, then maps
	 * type 0 to config type 1 and any other type to 2.
	 */
	public IGGAppConfData create(Context context, IGGExternalAppConfig appConfig) {

		IGGAppConfData appConfData = new IGGAppConfData(context);
		appConfData.setLocalConfig(appConfig.isLocalConfig());
		appConfData.setRawString(appConfig.getRaw());
		appConfData.setLocalTimestamp(System.currentTimeMillis());
		// A malformed header leaves whatever fields parseXIGG set before failing, and the record
		// is still returned.
		try {
			parseXIGG(appConfData, appConfig.getXIGG());
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		if (appConfig.getType() == 0) {
			appConfData.setConfigType(1);
		} else {
			appConfData.setConfigType(2);
		}
		return appConfData;
	}

	/**
	 * Unlike the other overload, this leaves config type unset and always marks the record as not
	 * local.
	 */
	public IGGAppConfData create(Context context, HTTPResponseLowerCaseHeaders head, String rawStr) {
		IGGAppConfData appConfData = new IGGAppConfData(context);
		appConfData.setLocalConfig(false);
		appConfData.setRawString(rawStr);
		appConfData.setLocalTimestamp(System.currentTimeMillis());

		// Only the first X-IGG value is used; a null or empty list throws inside the try and is
		// logged.
		List<String> listXIGG = head.getHeadersWithLowerCaseKey("X-IGG");
		try {
			parseXIGG(appConfData, listXIGG.get(0));
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return appConfData;
	}

	/**
	 * Expects segments separated by ';': "protocol,id,updateAt,source,node", then
	 * "key=serverSeconds", then "key=clientAddress". For example
	 * "p,42,u,21,n;t=1700000000;c=16843009" gives id 42, source REMOTE, server time 1700000000
	 * seconds and an IP built from 16843009. Missing segments or fields throw out of this method,
	 * so callers wrap it.
	 */
	public void parseXIGG(IGGAppConfData appConfData, String sXIGG) {
		if (!TextUtils.isEmpty(sXIGG)) {
			String[] arrayXIGG = sXIGG.split(";");
			if (Arrays.isValid(arrayXIGG)) {
				String[] arrayXIGGZero = arrayXIGG[0].split(",");
				if (Arrays.isValid(arrayXIGGZero)) {
					appConfData.setProtocolNumber(arrayXIGGZero[0]);
					appConfData.setId(Integer.parseInt(arrayXIGGZero[1]));
					appConfData.setUpdateAt(arrayXIGGZero[2]);
					String mSource = arrayXIGGZero[3];
					// Source codes are 21 for REMOTE, 11 for LOCAL and 12 for RESCUE; anything
					// else becomes UNKNOWN.
					if (mSource.equals("21")) {
						appConfData.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
					} else if (mSource.equals("11")) {
						appConfData.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
					} else if (mSource.equals("12")) {
						appConfData.setSource(IGGSDKConstant.IGGAppSource.RESCUE);
					} else {
						appConfData.setSource(IGGSDKConstant.IGGAppSource.UNKNOWN);
					}
					appConfData.setNode(arrayXIGGZero[4]);
				}
				String[] arrayServiceTime = arrayXIGG[1].split("=");
				LogUtils.d(TAG, "serviceTime:" + arrayServiceTime[1]);
				IGGEasternStandardTime serviceTime = new IGGEasternStandardTime();
				serviceTime.initWithTimestampOfSecond(Long.parseLong(arrayServiceTime[1]));
				appConfData.setTime(serviceTime);

				String[] arrayLocalTime = arrayXIGG[2].split("=");
				LogUtils.d(TAG, "clientInfo[1]:" + arrayLocalTime[1]);

				String ip = "";
				try {
					ip = IPUtils.longToIP(Long.parseLong(arrayLocalTime[1]));
					LogUtils.d(TAG, "ip:" + ip);
				} catch (Exception e) {
					// an unparsable client address leaves the IP empty
				}

				appConfData.setClientIP(ip);
			}
		}
	}

	/**
	 * Only id, updateAt, raw string, protocol number, source name, local timestamp and config type
	 * are stored, plus a storage version; node, client IP, server time and the local flag are not
	 * saved. Returns "" if serialisation fails.
	 */
	public static String toJson(IGGAppConfData appConfData) {
		JSONObject appConfJson = new JSONObject();
		try {
			appConfJson.put("id", appConfData.getId());
			appConfJson.put("updateAt", appConfData.getUpdateAt());
			appConfJson.put("rawString", appConfData.getRawString());
			appConfJson.put("protocolNumber", appConfData.getProtocolNumber());
			if (appConfData.getSource() != null) {
				// The enum name is stored so create(String) can restore it with valueOf.
				appConfJson.put("source", appConfData.getSource().name());
			}
			appConfJson.put("localTimestamp", appConfData.getLocalTimestamp());
			appConfJson.put("_version", STORAGE_VERSION);
			appConfJson.put("_configType", appConfData.getConfigType());
			return appConfJson.toString();
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
		}
		return "";
	}

	/**
	 * Restores a record written by toJson, skipping absent or null keys; the stored version is not
	 * checked. Returns null when the text is not valid JSON.
	 */
	public IGGAppConfData create(String json) {
		try {
			JSONObject appConfJson = new JSONObject(json);
			IGGAppConfData appConfData = new IGGAppConfData(context);
			if (!appConfJson.isNull("id")) {
				appConfData.setId(appConfJson.getInt("id"));
			}
			if (!appConfJson.isNull("updateAt")) {
				appConfData.setUpdateAt(appConfJson.getString("updateAt"));
			}
			if (!appConfJson.isNull("rawString")) {
				appConfData.setRawString(appConfJson.getString("rawString"));
			}
			if (!appConfJson.isNull("protocolNumber")) {
				appConfData.setProtocolNumber(appConfJson.getString("protocolNumber"));
			}
			if (!appConfJson.isNull("source")) {
				appConfData.setSource(IGGSDKConstant.IGGAppSource.valueOf(appConfJson.getString("source")));
			} else {
				appConfData.setSource(IGGSDKConstant.IGGAppSource.UNKNOWN);
			}
			if (!appConfJson.isNull("localTimestamp")) {
				appConfData.setLocalTimestamp(appConfJson.getLong("localTimestamp"));
			}
			if (!appConfJson.isNull("_configType")) {
				appConfData.setConfigType(appConfJson.getInt("_configType"));
			}

			return appConfData;
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
			return null;
		}
	}
}
