/*
 * Builds app configuration data from an HTTP response: create reads the X-IGG header for protocol
 * number, id, update time, source, node, server time and client IP, and keeps the response body as
 * the raw string. createAppConfig and createPrimaryAppConfig copy those fields into config
 * objects, and the primary one also parses the raw string for maintenance, metadata, game flags,
 * consent mode and rating. toJson and createFromJson store and restore only some of the fields, so
 * node, client IP, server time and the local flag do not survive a round trip. The Context is used
 * only to decrypt metadata.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGGameMaintenance;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGTimePeriod;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.utils.common.IGGServerListDecryptUtil;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.collection.Arrays;
import com.syvitia.util.network.IPUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * App配置信息数据
 */
public class IGGAppConfData {
	private static String TAG = "IGGAppConfData";
	/** 储存版本 */
	private static final String STORAGE_VERSION = "1";
	/** ID */
	private int id;
	/** 配置更新时间，UTC格式（例如：2015-11-12T08:52:38Z） */
	private String updateAt;
	/** 原始数据 */
	private String rawString;
	/** 客户端IP */
	private transient String clientIP;
	/** 节点 */
	private transient String node;
	/** 协议号 */
	private String protocolNumber;
	/** App配置信息数据来源 {@link IGGSDKConstant.IGGAppSource} */
	private IGGSDKConstant.IGGAppSource source;
	/** 是否为本地默认配置 */
	private boolean isLocalConfig = false;
	/** 服务器时间 */
	private IGGEasternStandardTime time;
	/** 时间戳，单位ms。 */
	private long localTimestamp;
	/**
	 * Passed to the decrypter when metadata is read from the raw string.
	 */
	private Context context;
	/** 配置类型 */
	private int configType;

	/**
	 * Values for configType. A new object holds 0, which matches neither, so isPrimaryAppConfig is
	 * false until setConfigType or createFromJson assigns 1.
	 */
	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_NORMAL = 2;

	/**
	 * Leaves every field at its default; create and createFromJson fill them in afterwards.
	 */
	public IGGAppConfData(Context context) {
		this.context = context;
	}

	/***
	 * 创建一个初始的app配置数据
	 * @param headers
	 * @param responseString
	 * @return
	 */
	protected static IGGAppConfData create(Context context, HTTPResponseLowerCaseHeaders headers, String responseString) {
		IGGAppConfData data = new IGGAppConfData(context);
		// 默认不是本地消息
		data.setLocalConfig(false);

		// The body is stored before the header is parsed, so it is kept even when header parsing
		// fails and metadata can still be read from it.
		data.setRawString(responseString);
		
		//系统当前毫秒值
		data.localTimestamp = System.currentTimeMillis();
		
		// The X-IGG value is expected as three ';' parts: a comma list of protocol number, id,
		// update time, source code and node, then a key=seconds server time, then a key=number
		// client IP.
		List<String> xIggList = headers.getHeadersWithLowerCaseKey("X-IGG");
		try {
			// An empty list makes get(0) throw, and the outer catch then returns data holding only
			// the raw string and local timestamp.
			String xIgg = xIggList.get(0);
			if(TextUtils.isEmpty(xIgg)) {
				return data;
			}
			String[] xIggArray = xIgg.split(";");
			if(!Arrays.isValid(xIggArray)) {
				return data;
			}
			String[] propertyArray = xIggArray[0].split(",");
			if(Arrays.isValid(propertyArray)) {
				data.setProtocolNumber(propertyArray[0]);
				// Fields are set in header order, so a bad id here or any missing index jumps to
				// the outer catch and leaves every later field (source, node, time, client IP)
				// unset.
				data.setId(Integer.parseInt(propertyArray[1]));
				data.setUpdateAt(propertyArray[2]);

				// Codes other than 21, 11 or 12 leave source null, which toJson then leaves out.
				String sourceTemp = propertyArray[3];
				/** App配置信息数据 远程 */
				if(sourceTemp.equals("21")) {
					data.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
				} else
					/** App配置信息数据 本地默认 */
					if(sourceTemp.equals("11")) {
						data.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
					} else
						/** App配置信息数据 救援 */
						if(sourceTemp.equals("12")) {
							data.setSource(IGGSDKConstant.IGGAppSource.RESCUE);
						}

				data.setNode(propertyArray[4]);
			}

			// The text after '=' must be whole seconds, because it goes straight to
			// initWithTimestampOfSecond.
			String[] serviceTimeArray = xIggArray[1].split("=");
			LogUtils.d(TAG, "serviceTime:" + serviceTimeArray[1]);
			IGGEasternStandardTime time = new IGGEasternStandardTime();
			time.initWithTimestampOfSecond(Long.parseLong(serviceTimeArray[1]));
			data.time = time;

			String[] clientArray = xIggArray[2].split("=");
			LogUtils.d(TAG, "clientInfo[1]:" + clientArray[1]);
			// A bad IP number is swallowed by the inner catch, so clientIP is set to an empty
			// string rather than left null.
			String ip = "";
			try {
				ip = IPUtils.longToIP(Long.parseLong(clientArray[1]));
				LogUtils.d(TAG, "ip:" + ip);
			} catch(Exception e) { }
			data.setClientIP(ip);
		} catch(Exception e) {
			LogUtils.e(TAG, "", e);
		}

		return data;
	}

	/***
	 * 创建一个app配置对象
	 * @return
	 */
	public IGGAppConfig createAppConfig() {
		// Copies the header fields and raw string only; server time, local timestamp and config
		// type are not carried over.
		IGGAppConfig config = new IGGAppConfig();
		config.setId(this.id);
		config.setClientIP(this.clientIP);
		config.setLocalConfig(this.isLocalConfig);
		config.setNode(this.node);
		config.setProtocolNumber(this.protocolNumber);
		config.setRawString(this.rawString);
		config.setSource(this.source);
		config.setUpdateAt(this.updateAt);
		return config;
	}

	/**
	 * 创建一个Primary app配置对象
	 * 
	 * @return
	 */
	public IGGPrimaryAppConfig createPrimaryAppConfig() {
		IGGPrimaryAppConfig config = new IGGPrimaryAppConfig();
		config.setId(this.id);
		config.setClientIP(this.clientIP);
		config.setLocalConfig(this.isLocalConfig);
		config.setNode(this.node);
		config.setProtocolNumber(this.protocolNumber);
		config.setRawString(this.rawString);
		config.setSource(this.source);
		config.setUpdateAt(this.updateAt);
		
		// Metadata is read first because game flags come from it, and any failure leaves it empty,
		// which makes getGameFlags return null.
		String metaData = "";
		try {
			metaData = getMetaData(rawString);
			LogUtils.i(TAG, "metaData:" + metaData);
		} catch(Exception e) {
			LogUtils.e(TAG, "parse metadata error.", e);
		}
		config.setMetaData(metaData);
		config.setMaintenance(getGameMaintenance(rawString));
		config.setGameFlags(getGameFlags(metaData));
		config.setInformType(getInformType(rawString));
		config.setAppRatingStatus(getAppRatingStatus(rawString));
		return config;
	}

	/**
	 * Reads Update.title, Update.message and Update.isMaintain state and period from the raw JSON.
	 * A missing Update or isMaintain returns before the server time is set, while a JSON error is
	 * caught and still gets the server time.
	 */
	public IGGGameMaintenance getGameMaintenance(String rawString) {
		IGGGameMaintenance gameMaintenance = new IGGGameMaintenance();

		try {
			JSONObject mainJson = new JSONObject(rawString);
			if(mainJson.isNull("Update")) {
				LogUtils.e(TAG, "Json Update struct is null.");
				return gameMaintenance;
			}
			mainJson = mainJson.getJSONObject("Update");

			if(!mainJson.isNull("title")) {
				gameMaintenance.setTitle(mainJson.getString("title"));
			}
			if(!mainJson.isNull("message")) {
				gameMaintenance.setMessage(mainJson.getString("message"));
			}
			if(mainJson.isNull("isMaintain")) {
				LogUtils.e(TAG, "Json isMaintain struct is null.");
				return gameMaintenance;
			}
			mainJson = mainJson.getJSONObject("isMaintain");

			if(!mainJson.isNull("state")) {
				gameMaintenance.setState(mainJson.getString("state"));
			}
			gameMaintenance.setPeriod(getPeriodTime(mainJson));
		} catch(JSONException e) {
			LogUtils.e(TAG, "", e);
		}
		gameMaintenance.setServerTime(getTime());

		LogUtils.d(TAG, gameMaintenance.toString());
		return gameMaintenance;
	}
	
    /**
     * Parses startAt and endAt, written without seconds, in the zone given by offset, and a failed
     * parse leaves only that end unset. For example, offset "+08:00" selects zone "GMT+08:00", and
     * a missing or empty offset falls back to "-05:00".
     */
    public static IGGTimePeriod getPeriodTime(JSONObject json) {
        IGGTimePeriod period = new IGGTimePeriod();
        try {
            String offset = "";
            if(!json.isNull("offset")) {
                offset = json.getString("offset");
            }
            if(TextUtils.isEmpty(offset)) {
                LogUtils.w(TAG, "Json offset data is null, using default.");
                offset = "-05:00";
            }
            TimeZone timeZoneGMT = null;
            try {
                timeZoneGMT = TimeZone.getTimeZone("GMT" + offset);
            } catch(Exception e) {
                LogUtils.e(TAG, "", e);
            }
            if(timeZoneGMT == null) {
                LogUtils.d(TAG, "Json offset data is illegal, using default.");
                timeZoneGMT = TimeZone.getTimeZone("GMT-05:00");
            }
            SimpleDateFormat sdf = new SimpleDateFormat(IGGEasternStandardTime.Companion.getFORMAT_WITHOUT_SECOND(),
                    Locale.US);
            sdf.setTimeZone(timeZoneGMT);
            String startAtString = "";
            if(!json.isNull("startAt")) {
                startAtString = json.getString("startAt");
            }
            if(!TextUtils.isEmpty(startAtString)) {
                try {
                    Date startAt = sdf.parse(startAtString);
                    IGGEasternStandardTime startTime = new IGGEasternStandardTime();
                    // Milliseconds become whole seconds; with minute precision in the format the
                    // division by 1000 loses nothing.
                    startTime.initWithTimestampOfSecond(startAt.getTime() / 1000);
                    period.setStartAt(startTime);
                } catch(ParseException pe) {
                    LogUtils.e(TAG, "", pe);
                }
            }

            String endAtString = "";
            if(!json.isNull("endAt")) {
                endAtString = json.getString("endAt");
            }
            if(!TextUtils.isEmpty(endAtString)) {
                try {
                    Date endAt = sdf.parse(endAtString);
                    IGGEasternStandardTime endTime = new IGGEasternStandardTime();
                    endTime.initWithTimestampOfSecond(endAt.getTime() / 1000);
                    period.setEndAt(endTime);
                } catch(ParseException pe) {
                    LogUtils.e(TAG, "", pe);
                }
            }
        } catch(JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return period;
    }

	/***
	 * 转换成json字符串
	 * @return
	 */
	public String toJson() {
		// Writes id, update time, raw string, protocol number, source, local timestamp, config
		// type and the storage version, and a JSON error gives an empty string.
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("updateAt", updateAt);
			json.put("rawString", rawString);
			json.put("protocolNumber", protocolNumber);
			// Omitted when source was never set.
			if(source != null) {
				json.put("source", source.name());
			}
			json.put("localTimestamp", localTimestamp);
			// Stored with each record, but createFromJson does not read it back.
			json.put("_version", STORAGE_VERSION);
			json.put("_configType", configType);
		} catch(JSONException e) {
			LogUtils.e(TAG, "", e);
			return "";
		}
		return json.toString();
	}

	/***
	 * 从json字符串创建App配置信息数据
	 * @param context
	 * @param json
	 * @return
	 */
	public static IGGAppConfData createFromJson(Context context, String json) {
		// Missing or null keys keep the field defaults; a record without _configType, for example,
		// restores with configType 0. Malformed JSON, including the empty string toJson returns on
		// error, gives null.
		try {
			JSONObject jsonObj = new JSONObject(json);
			IGGAppConfData data = new IGGAppConfData(context);
			if(!jsonObj.isNull("id")) {
				data.id = jsonObj.getInt("id");
			}
			if(!jsonObj.isNull("updateAt")) {
				data.updateAt = jsonObj.getString("updateAt");
			}
			if(!jsonObj.isNull("rawString")) {
				data.rawString = jsonObj.getString("rawString");
			}
			if(!jsonObj.isNull("protocolNumber")) {
				data.protocolNumber = jsonObj.getString("protocolNumber");
			}
			if(!jsonObj.isNull("source")) {
				// valueOf needs an exact enum name, such as the one toJson writes. Any other text
				// throws IllegalArgumentException, which is not caught here.
				data.source = IGGSDKConstant.IGGAppSource.valueOf(jsonObj.getString("source"));
			}
			if(!jsonObj.isNull("localTimestamp")) {
				data.localTimestamp = jsonObj.getLong("localTimestamp");
			}

			if(!jsonObj.isNull("_configType")) {
				data.configType = jsonObj.getInt("_configType");
			}
			return data;
		} catch(JSONException e) {
			LogUtils.e(TAG, "", e);
		}
		return null;
	}

	/***
	 * 获取appRating配置数据
	 * @param rawString 原生数据
	 * @return
	 */
	private static String getAppRatingStatus(String rawString) {
		// Returns Misc.rating as text, so 3 becomes "3". It returns an empty string when the raw
		// string is empty, Misc is absent or rating cannot be read as an int.
		String modeValue = "";
		if(!TextUtils.isEmpty(rawString)) {
			try {
				JSONObject json = new JSONObject(rawString);
				if(!json.isNull("Misc")) {
					json = json.getJSONObject("Misc");
					int mode = json.getInt("rating");
					LogUtils.i(TAG, "modeValue:" + mode);
					modeValue = mode + "";
				}
			} catch(Exception e) {
				LogUtils.e(TAG, "", e);
			}
		}
		return modeValue;
	}

	/**
	 * Returns null for empty input but an empty string when InformedConsent is absent or
	 * unreadable, so callers can get two different empty results.
	 */
	private static String getInformType(String rawString) {
		if(TextUtils.isEmpty(rawString)) {
			return null;
		}
		String informType = "";
		try {
			JSONObject json = new JSONObject(rawString);
			if(!json.isNull("InformedConsent")) {
				json = json.getJSONObject("InformedConsent");
				informType = json.getString("mode");
				LogUtils.i(TAG, "informType:" + informType);
			}

		} catch(Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return informType;
	}

	/**
	 * Reads flags.game from the decrypted metadata and gives null when the metadata is empty or
	 * either key is missing.
	 */
	private static Integer getGameFlags(String metaData) {
		if(TextUtils.isEmpty(metaData)) {
			return null;
		}
		Integer gameFlags = null;
		try {
			JSONObject json = new JSONObject(metaData);
			json = json.getJSONObject("flags");
			gameFlags = json.getInt("game");
			LogUtils.i(TAG, "gameFlags:" + gameFlags);
		} catch(Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return gameFlags;
	}

	/***
	 * 获取服务器上的游戏配置数据
	 * @param rawString 原始游戏配置数据
	 * @return
	 */
	private String getMetaData(String rawString) throws IOException, XmlPullParserException {
		// JSON is tried first and only a JSONException switches to XML; I/O and XML parser errors
		// go up to createPrimaryAppConfig, which logs them.
		String metaData = "";
		try {
			metaData = getMetaDataFromJson(rawString);
			LogUtils.i(TAG, "metaData(from json):" + metaData);
		} catch(JSONException je) {
			LogUtils.e(TAG, "parse metadata error.", je);
			metaData = getMetaDataFromXml(rawString);
			LogUtils.i(TAG, "metaData(from xml):" + metaData);
		}
		return metaData;
	}

	/***
	 * 获取从json中解析出的游戏Metadata配置
	 * @param rawString
	 * @return
	 */
	private String getMetaDataFromJson(String rawString) throws JSONException {
		// The value under key "_" is encrypted, and an empty value returns "" without calling the
		// decrypter.
		String result = DataInterchangeFormatUtils.getValueByKeyFromJson(rawString, "_");
		if(TextUtils.isEmpty(result)) {
			return "";
		}

		result = new IGGServerListDecryptUtil().decrypt(context, result);
		
		return result;
	}

	/***
	 * 获取从xml中解析出的Metadata配置
	 * @param rawString
	 * @return
	 */
	private String getMetaDataFromXml(String rawString) throws IOException, XmlPullParserException {
		// Unlike the JSON path, the value is passed to the decrypter even when it is empty.
		String result = DataInterchangeFormatUtils.getValueByKeyFromXml(rawString, "_");
		result = new IGGServerListDecryptUtil().decrypt(context, result);
		
		return result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	public String getRawString() {
		return rawString;
	}

	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getProtocolNumber() {
		return protocolNumber;
	}

	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}

	public IGGSDKConstant.IGGAppSource getSource() {
		return source;
	}

	public void setSource(IGGSDKConstant.IGGAppSource source) {
		this.source = source;
	}

	public boolean isLocalConfig() {
		return isLocalConfig;
	}

	public void setLocalConfig(boolean isLocalConfig) {
		this.isLocalConfig = isLocalConfig;
	}

	public IGGEasternStandardTime getTime() {
		// When no header time was parsed, the device clock in whole seconds is used and cached, so
		// later calls, including getGameMaintenance's server time, return the same value.
		if(this.time == null) {
			IGGEasternStandardTime time = new IGGEasternStandardTime();
			time.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
			this.time = time;
		}
		return this.time;
	}

	public void setTime(IGGEasternStandardTime time) {
		this.time = time;
	}

	public void setLocalTimestamp(long localTimestamp) {
		this.localTimestamp = localTimestamp;
	}

	public long getLocalTimestamp() {
		return this.localTimestamp;
	}

	public int getConfigType() {
		return configType;
	}

	public void setConfigType(int configType) {
		this.configType = configType;
	}

	public boolean isPrimaryAppConfig() {
		return configType == TYPE_PRIMARY;
	}
}
