/*
 * Turns config metadata into GPCAppConfData and back. The two create overloads that take a context
 * stamp the current time and pass a semicolon-separated header string to parseXIGG, which fills in
 * the protocol, id, updateAt, source, node, server time and client IP. toJson and create(String)
 * then persist and restore the subset of fields that a local cache needs. Parse failures are
 * logged, not thrown, so callers get partly filled data or null rather than an exception.
 */
package com.garbelix.sdk.utils.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCExternalAppConfig;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds GPCAppConfData from an external config, from an HTTP response with an X-IGG header, or
 * from JSON written by toJson, and serializes it back to JSON.
 */
public class AppConfDataGenerator {

	private static final String TAG = "AppConfDataGenerator";
	/**
	 * Written as "_version" by toJson; create(String) does not read it back.
	 */
	protected static final String STORAGE_VERSION = "1";
	/**
	 * Context for the GPCAppConfData built by create(String); the other create overloads use their
	 * own context argument instead.
	 */
	protected Context context;

	public AppConfDataGenerator(Context context) {
		this.context = context;
	}

	public GPCAppConfData create(Context context, GPCExternalAppConfig appConfig) {

		GPCAppConfData appConfData = new GPCAppConfData(context);
		appConfData.setLocalConfig(appConfig.isLocalConfig());
		appConfData.setRawString(appConfig.getRaw());
		appConfData.setLocalTimestamp(System.currentTimeMillis());
		// Any exception from parseXIGG, such as a missing part or a non-numeric id, is logged
		// here, and the fields set before it stay set.
		try {
			parseXIGG(appConfData, appConfig.getXIGG());
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		// Type 0 maps to config type 1; any other type maps to 2.
		if (appConfig.getType() == 0) {
			appConfData.setConfigType(1);
		} else {
			appConfData.setConfigType(2);
		}
		return appConfData;
	}

	/**
	 * This config was fetched over HTTP, so it is never marked local, and the config type is left
	 * as GPCAppConfData sets it.
	 */
	public GPCAppConfData create(Context context, HTTPResponseLowerCaseHeaders head, String rawStr) {
		GPCAppConfData appConfData = new GPCAppConfData(context);
		appConfData.setLocalConfig(false);
		appConfData.setRawString(rawStr);
		appConfData.setLocalTimestamp(System.currentTimeMillis());

		List<String> listXIGG = head.getHeadersWithLowerCaseKey("X-IGG");
		// An absent or empty X-IGG header list throws here and is caught below, which leaves only
		// the raw string and the timestamp filled in.
		try {
			parseXIGG(appConfData, listXIGG.get(0));
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return appConfData;
	}

	/**
	 * Expects the form "protocol,id,updateAt,source,node;key=serverSeconds;key=clientAddress", and
	 * only the value after '=' is used in the last two parts. Indexes are read without length
	 * checks, so short input throws to the caller.
	 */
	public void parseXIGG(GPCAppConfData appConfData, String sXIGG) {
		if (!TextUtils.isEmpty(sXIGG)) {
			String[] arrayXIGG = sXIGG.split(";");
			if (arrayXIGG.length > 0) {
				String[] arrayXIGGZero = arrayXIGG[0].split(",");
				if (arrayXIGGZero.length > 0) {
					appConfData.setProtocolNumber(arrayXIGGZero[0]);
					appConfData.setId(Integer.parseInt(arrayXIGGZero[1]));
					appConfData.setUpdateAt(arrayXIGGZero[2]);
					String mSource = arrayXIGGZero[3];
					// Source code 21 maps to REMOTE, 11 to LOCAL, 12 to RESCUE, and anything else
					// to UNKNOWN.
					if (mSource.equals("21")) {
						appConfData.setSource(GPCSDKConstant.GPCAppSource.REMOTE);
					} else if (mSource.equals("11")) {
						appConfData.setSource(GPCSDKConstant.GPCAppSource.LOCAL);
					} else if (mSource.equals("12")) {
						appConfData.setSource(GPCSDKConstant.GPCAppSource.RESCUE);
					} else {
						appConfData.setSource(GPCSDKConstant.GPCAppSource.UNKNOWN);
					}
					appConfData.setNode(arrayXIGGZero[4]);
				}
				String[] arrayServiceTime = arrayXIGG[1].split("=");
				LogUtils.d(TAG, "serviceTime:" + arrayServiceTime[1]);
				GPCEasternStandardTime serviceTime = new GPCEasternStandardTime();
				// The server time arrives in seconds, not milliseconds.
				serviceTime.initWithTimestampOfSecond(Long.parseLong(arrayServiceTime[1]));
				appConfData.setTime(serviceTime);

				String[] arrayLocalTime = arrayXIGG[2].split("=");
				LogUtils.d(TAG, "clientInfo[1]:" + arrayLocalTime[1]);

				// Stays empty when the address is not a number, so setClientIP always receives a
				// string.
				String ip = "";
				try {
					long ipValue = Long.parseLong(arrayLocalTime[1]);
					ip = (ipValue >>> 24 & 0xff) + "." + (ipValue >>> 16 & 0xff) + "." + (ipValue >>> 8 & 0xff) + "." + (ipValue & 0xff);
					LogUtils.d(TAG, "ip:" + ip);
				} catch (Exception e) {
					// an unparsable client address leaves the IP empty
				}

				appConfData.setClientIP(ip);
			}
		}
	}

	/**
	 * Writes only the fields needed to restore a cached config, leaving out the node, client IP
	 * and server time. Returns "" if building the JSON fails.
	 */
	public static String toJson(GPCAppConfData appConfData) {
		JSONObject appConfJson = new JSONObject();
		try {
			appConfJson.put("id", appConfData.getId());
			appConfJson.put("updateAt", appConfData.getUpdateAt());
			appConfJson.put("rawString", appConfData.getRawString());
			appConfJson.put("protocolNumber", appConfData.getProtocolNumber());
			if (appConfData.getSource() != null) {
				// The source is stored by its enum name so that create(String) can restore it with
				// valueOf.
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
	 * Returns null when the JSON is invalid or a present field has the wrong type. Absent fields
	 * keep the defaults of GPCAppConfData, except source, which becomes UNKNOWN.
	 */
	public GPCAppConfData create(String json) {
		try {
			JSONObject appConfJson = new JSONObject(json);
			GPCAppConfData appConfData = new GPCAppConfData(context);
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
				appConfData.setSource(GPCSDKConstant.GPCAppSource.valueOf(appConfJson.getString("source")));
			} else {
				appConfData.setSource(GPCSDKConstant.GPCAppSource.UNKNOWN);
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
