/*
 * Turns a parsed IGGAppConfData into an IGGPrimaryAppConfig for the game. createPrimaryAppConfig
 * copies the header-level fields, decrypts the metadata held under the "_" key of the raw config
 * (JSON first, XML as fallback), then reads maintenance, announcements, game flags, consent mode
 * and rating from the raw text or the decrypted metadata. Each generator parses the raw string on
 * its own and logs rather than throws, so one bad section leaves only that value empty or null.
 * The record and context passed to the constructor are shared by all steps.
 */
package com.syvitia.sdk.utils.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGGameAnnouncements;
import com.syvitia.sdk.bean.IGGGameMaintenance;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGTimePeriod;
import com.syvitia.sdk.service.appconf.IGGAppConfData;
import com.syvitia.sdk.utils.common.IGGServerListDecryptUtil;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PrimaryAppConfigGenerator {

	private static final String TAG = "PrimaryAppConfigGenerat";
	private IGGAppConfData appConfData;
	private Context context;

	public PrimaryAppConfigGenerator(Context context, IGGAppConfData appConfData) {
		this.appConfData = appConfData;
		this.context = context;
	}

	/**
	 * Must run after the record is filled, since every derived value comes from its raw string,
	 * time and header fields.
	 */
	public IGGPrimaryAppConfig createPrimaryAppConfig() {
		IGGPrimaryAppConfig appConfig = new IGGPrimaryAppConfig();
		appConfig.setId(appConfData.getId());
		appConfig.setClientIP(appConfData.getClientIP());
		appConfig.setLocalConfig(appConfData.isLocalConfig());
		appConfig.setNode(appConfData.getNode());
		appConfig.setProtocolNumber(appConfData.getProtocolNumber());
		appConfig.setRawString(appConfData.getRawString());
		appConfig.setSource(appConfData.getSource());
		appConfig.setUpdateAt(appConfData.getUpdateAt());

		// Stays "" when the raw string is empty or decryption fails, and generateGameFlags then
		// returns null.
		String metaData = "";
		try {
			if (!TextUtils.isEmpty(appConfData.getRawString())) {
				metaData = decryptMetaData(appConfData.getRawString());
				LogUtils.d(TAG, "metaData:" + metaData);
			} else {
				LogUtils.w(TAG, "rawString is null");
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "parse metadata error.", e);
		}
		appConfig.setMetaData(metaData);
		appConfig.setMaintenance(generateGameMaintenance(appConfData.getRawString(), appConfData.getTime()));
		appConfig.setAnnouncements(generateGameAnnouncements(appConfData.getRawString()));
		appConfig.setGameFlags(generateGameFlags(metaData));
		appConfig.setInformType(generateInformType(appConfData.getRawString()));
		appConfig.setAppRatingStatus(generateAppRatingStatus(appConfData.getRawString()));
		return appConfig;
	}

	/**
	 * Returns null only for empty input. Titles and messages under Messages.content take priority;
	 * Update.title and Update.message fill in only what is still empty.
	 */
	protected IGGGameMaintenance generateGameMaintenance(String rawStr, IGGEasternStandardTime serviceTime) {
		if (TextUtils.isEmpty(rawStr)) {
			LogUtils.w(TAG, "Appconf data is null.");
			return null;
		}
		JSONObject rootJson;
		IGGGameMaintenance gameMaintenance = new IGGGameMaintenance();
		try {
			rootJson = new JSONObject(rawStr);
			if (!rootJson.isNull("Messages")) {
				JSONObject messages = rootJson.getJSONObject("Messages");
				if (!messages.isNull("content")) {
					JSONObject content = messages.getJSONObject("content");
					if (!content.isNull("maintain_title")) {
						gameMaintenance.setTitle(content.getString("maintain_title"));
					}
					if (!content.isNull("maintain")) {
						gameMaintenance.setMessage(content.getString("maintain"));
					}
				}
			}

			if (rootJson.isNull("Update")) {
				LogUtils.e(TAG, "Json Update struct is null.");
				// Returning here skips setting the server time, unlike the normal path and the
				// JSON-error path below.
				return gameMaintenance;
			}

			JSONObject updateJson = rootJson.getJSONObject("Update");

			if (TextUtils.isEmpty(gameMaintenance.getTitle())) {
				if (!updateJson.isNull("title")) {
					gameMaintenance.setTitle(updateJson.getString("title"));
				}
			}

			if (TextUtils.isEmpty(gameMaintenance.getMessage())) {
				if (!updateJson.isNull("message")) {
					gameMaintenance.setMessage(updateJson.getString("message"));
				}
			}

			if (!updateJson.isNull("bundleURL")) {
				gameMaintenance.setBundleURL(updateJson.getString("bundleURL"));
			}

			if (updateJson.isNull("isMaintain")) {
				LogUtils.e(TAG, "Json isMaintain struct is null.");
				return gameMaintenance;
			}

			JSONObject isMaintainJson = updateJson.getJSONObject("isMaintain");
			if (!isMaintainJson.isNull("state"))
				gameMaintenance.setState(isMaintainJson.getString("state"));
			// The maintenance window is read from the isMaintain object itself, using its offset,
			// startAt and endAt keys.
			gameMaintenance.setPeriod(generatePeriodTime(isMaintainJson));
		} catch (JSONException e) {
			LogUtils.w(TAG, "", e);
		}
		gameMaintenance.setServerTime(serviceTime);
		LogUtils.d(TAG, gameMaintenance.toString());
		return gameMaintenance;
	}

	/**
	 * Returns null for empty input, a missing Messages object or unparsable JSON; otherwise an
	 * announcements object built from Messages, with update, forceUpdate and login texts copied
	 * from its content when present.
	 */
	protected IGGGameAnnouncements generateGameAnnouncements(String rawStr) {

		if (TextUtils.isEmpty(rawStr)) {
			LogUtils.w(TAG, "Appconf data is null.");
			return null;
		}

		JSONObject messagesJson;
		try {
			JSONObject appconfData = new JSONObject(rawStr);
			if (!appconfData.isNull("Messages")) {
				messagesJson = appconfData.getJSONObject("Messages");
				IGGGameAnnouncements announcements = new IGGGameAnnouncements(messagesJson);
				if (!messagesJson.isNull("content")) {
					JSONObject contentJson = messagesJson.getJSONObject("content");
					if (!contentJson.isNull("update")) {
						announcements.setUpdate(contentJson.getString("update"));
					}
					if (!contentJson.isNull("forceUpdate")) {
						announcements.setMandatoryUpdate(contentJson.getString("forceUpdate"));
					}
					if (!contentJson.isNull("login")) {
						announcements.setOnLogin(contentJson.getString("login"));
					}
				} else {
					LogUtils.w(TAG, "Json Messages.content struct is null.");
				}
				return announcements;
			} else {
				LogUtils.w(TAG, "Json Update struct is null.");
			}
		} catch (JSONException e) {
			LogUtils.w(TAG, "", e);
		}

		return null;
	}

	/**
	 * Reads startAt and endAt as wall-clock times in the zone named by offset, so offset "+08:00"
	 * makes the zone "GMT+08:00". Missing or empty offset uses "-05:00". A missing or unparsable
	 * time leaves that end of the period unset; the period itself is never null.
	 */
	protected static IGGTimePeriod generatePeriodTime(JSONObject json) {
		IGGTimePeriod period = new IGGTimePeriod();
		try {
			String offset = "";
			if (!json.isNull("offset")) {
				offset = json.getString("offset");
			}
			if (TextUtils.isEmpty(offset)) {
				offset = "-05:00";
				LogUtils.w(TAG, "Json offset data is null, using default.");
			}
			TimeZone timezone = null;
			try {
				timezone = TimeZone.getTimeZone("GMT" + offset);
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
			if (timezone == null) {
				timezone = TimeZone.getTimeZone("GMT" + "-05:00");
				LogUtils.d(TAG, "Json offset data is illegal, using default.");
			}

			SimpleDateFormat sdf = new SimpleDateFormat(IGGEasternStandardTime.Companion.getFORMAT_WITHOUT_SECOND(), Locale.US);
			sdf.setTimeZone(timezone);

			String sTime = "";
			if (!json.isNull("startAt")) {
				sTime = json.getString("startAt");
			}
			if (!TextUtils.isEmpty(sTime)) {
				try {
					Date date = sdf.parse(sTime);
					IGGEasternStandardTime startAt = new IGGEasternStandardTime();
					// The parsed Date is in milliseconds and the time type takes seconds, so
					// 1700000000000 becomes 1700000000.
					startAt.initWithTimestampOfSecond(date.getTime() / 1000);
					period.setStartAt(startAt);
				} catch (ParseException e) {
					LogUtils.e(TAG, "", e);
				}
			}
			sTime = "";
			if (!json.isNull("endAt")) {
				sTime = json.getString("endAt");
			}
			if (!TextUtils.isEmpty(sTime)) {
				try {
					Date date = sdf.parse(sTime);
					IGGEasternStandardTime endAt = new IGGEasternStandardTime();
					endAt.initWithTimestampOfSecond(date.getTime() / 1000);
					period.setEndAt(endAt);
				} catch (ParseException e) {
					LogUtils.e(TAG, "", e);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
		}
		return period;
	}

	/**
	 * Converts Misc.rating to text, so rating 2 gives "2". Returns "" for empty input, a missing
	 * Misc, or a Misc without an integer rating.
	 */
	protected String generateAppRatingStatus(String rawStr) {
		String status = "";
		if (!TextUtils.isEmpty(rawStr)) {
			try {
				JSONObject appconfData = new JSONObject(rawStr);
				if (!appconfData.isNull("Misc")) {
					int modeValue = appconfData.getJSONObject("Misc").getInt("rating");
					LogUtils.i(TAG, "modeValue:" + modeValue);
					status = modeValue + "";
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
		}
		return status;
	}

	/**
	 * Returns null for empty input but "" when InformedConsent is missing or lacks a mode, so
	 * callers can tell the two apart.
	 */
	protected String generateInformType(String rawStr) {
		if (TextUtils.isEmpty(rawStr))
			return null;
		String informType = "";
		try {
			JSONObject appconfData = new JSONObject(rawStr);
			if (!appconfData.isNull("InformedConsent")) {
				JSONObject object = appconfData.getJSONObject("InformedConsent");
				informType = object.getString("mode");
				LogUtils.i(TAG, "informType:" + informType);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return informType;
	}

	/**
	 * Reads flags.game from the decrypted metadata; null when metadata is empty or either key is
	 * missing.
	 */
	protected Integer generateGameFlags(String metaData) {
		if (TextUtils.isEmpty(metaData))
			return null;
		JSONObject metaDataJo;
		Integer gameFlags = null;
		try {
			metaDataJo = new JSONObject(metaData);
			JSONObject flagsJo = metaDataJo.getJSONObject("flags");
			gameFlags = flagsJo.getInt("game");
			LogUtils.i(TAG, "gameFlags:" + gameFlags);
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		return gameFlags;
	}

	/**
	 * The JSON reading is tried first; only a JSONException from it leads to the XML reading,
	 * whose errors pass to the caller.
	 */
	protected String decryptMetaData(String xStr) throws IOException, XmlPullParserException {
		String metaData;
		try {
			metaData = decryptMetaDataFromJson(xStr);
			LogUtils.d(TAG, "metaData(from json):" + metaData);
		} catch (JSONException e) {
			LogUtils.e(TAG, "parse metadata error.", e);
			metaData = decryptMetaDataFromXml(xStr);
			LogUtils.d(TAG, "metaData(from xml):" + metaData);
		}
		return metaData;
	}

	protected String decryptMetaDataFromJson(String xStr) throws JSONException {
		String tStr = DataInterchangeFormatUtils.getValueByKeyFromJson(xStr, "_");
		// A missing or empty "_" value yields "" without attempting decryption.
		if (TextUtils.isEmpty(tStr))
			return "";
		return new IGGServerListDecryptUtil().decrypt(context, tStr);
	}

	protected String decryptMetaDataFromXml(String xStr) throws IOException, XmlPullParserException {
		return new IGGServerListDecryptUtil().decrypt(context, DataInterchangeFormatUtils.getValueByKeyFromXml(xStr, "_"));
	}
}
