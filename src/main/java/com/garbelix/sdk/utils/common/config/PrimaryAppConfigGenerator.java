/*
 * Builds a GPCPrimaryAppConfig from GPCAppConfData. It copies the plain fields, decrypts metadata
 * stored under the key "_" in the raw string (trying JSON first, then XML), and parses sections of
 * the raw JSON into announcements, maintenance, inform type, rating and PGS switches. Only the
 * game flags are read from the decrypted metadata, so that decryption must happen before them.
 * Each parser catches its own errors and returns null, a default or a partly filled object, so one
 * bad section does not stop the rest.
 */
package com.garbelix.sdk.utils.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCGameAnnouncements;
import com.garbelix.sdk.bean.GPCGameMaintenance;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCTimePeriod;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.sdk.utils.common.GPCServerListDecryptUtil;
import com.garbelix.util.DataInterchangeFormatUtils;
import com.garbelix.util.LogUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PrimaryAppConfigGenerator {

    /**
     * The simple name is 25 characters long, so this keeps "PrimaryAppConfigGenerat". substring
     * would throw if the class name were ever shorter than 23 characters.
     */
    private static final String TAG = PrimaryAppConfigGenerator.class.getSimpleName().substring(0, 23);

    private GPCAppConfData appConfData;
    private Context context;

    public PrimaryAppConfigGenerator(Context context, GPCAppConfData appConfData) {
        this.appConfData = appConfData;
        this.context = context;
    }

    /**
     * Reads offset, startAt and endAt from the object. A missing offset falls back to "-05:00".
     * Each time string is parsed as wall-clock time in that zone and stored in whole seconds. An
     * unparsable time leaves that end unset, and the returned period is never null.
     */
    public static GPCTimePeriod generatePeriodTime(JSONObject jsonObject) {
        GPCTimePeriod timePeriod = new GPCTimePeriod();

        try {
            String offset = "";
            if (!jsonObject.isNull("offset")) {
                offset = jsonObject.getString("offset");
            }

            if (TextUtils.isEmpty(offset)) {
                LogUtils.w(TAG, "Json offset data is null, using default.");
                offset = "-05:00";
            }

            TimeZone timeZone = null;
            try {
                // For example, an offset of "+08:00" becomes the zone id "GMT+08:00".
                timeZone = TimeZone.getTimeZone("GMT" + offset);
            } catch (Exception offsetTz) {
                LogUtils.e(TAG, "", offsetTz);
            }
            if (null == timeZone) {
                LogUtils.d(TAG, "Json offset data is illegal, using default.");
                timeZone = TimeZone.getTimeZone("GMT-05:00");
            }

            DateFormat sdf = new SimpleDateFormat(GPCEasternStandardTime.Companion.getFORMAT_WITHOUT_SECOND(), Locale.US);
            // Setting the zone makes the parsed strings count as local time at the offset rather
            // than at the device's zone.
            sdf.setTimeZone(timeZone);

            String startAt = "";
            if (!jsonObject.isNull("startAt")) {
                startAt = jsonObject.getString("startAt");
            }
            if (!TextUtils.isEmpty(startAt)) {
                try {
                    Date time = sdf.parse(startAt);
                    GPCEasternStandardTime easternStandardTime = new GPCEasternStandardTime();
                    // Integer division drops milliseconds; for example, 90500 ms becomes 90 s.
                    easternStandardTime.initWithTimestampOfSecond(time.getTime() / 1000);
                    timePeriod.setStartAt(easternStandardTime);
                } catch (ParseException parseException) {
                    LogUtils.e(TAG, "", parseException);
                }
            }

            String endAt = "";
            if (!jsonObject.isNull("endAt")) {
                endAt = jsonObject.getString("endAt");
            }
            if (!TextUtils.isEmpty(endAt)) {
                try {
                    Date time = sdf.parse(endAt);
                    GPCEasternStandardTime easternStandardTime = new GPCEasternStandardTime();
                    easternStandardTime.initWithTimestampOfSecond(time.getTime() / 1000);
                    timePeriod.setEndAt(easternStandardTime);
                } catch (ParseException parseException) {
                    LogUtils.e(TAG, "", parseException);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return timePeriod;
    }

    /**
     * Metadata is decrypted before setGameFlags because generateGameFlags reads it. The other
     * section parsers get the raw string, not the decrypted metadata, even where their parameter
     * is named decryptedServerList.
     */
    public GPCPrimaryAppConfig createPrimaryAppConfig() {
        GPCPrimaryAppConfig primaryAppConfig = new GPCPrimaryAppConfig();
        primaryAppConfig.setId(this.appConfData.getId());
        primaryAppConfig.setClientIP(this.appConfData.getClientIP());
        primaryAppConfig.setLocalConfig(this.appConfData.isLocalConfig());
        primaryAppConfig.setNode(this.appConfData.getNode());
        primaryAppConfig.setProtocolNumber(this.appConfData.getProtocolNumber());
        primaryAppConfig.setRawString(this.appConfData.getRawString());
        primaryAppConfig.setSource(this.appConfData.getSource());
        primaryAppConfig.setUpdateAt(this.appConfData.getUpdateAt());

        String metaData = "";
        try {
            // An empty raw string skips decryption. Any decryption error is caught below, and in
            // both cases the metadata stays an empty string.
            if (!TextUtils.isEmpty(this.appConfData.getRawString())) {
                metaData = decryptMetaData(this.appConfData.getRawString());
                LogUtils.d(TAG, "metaData:" + metaData);
            } else {
                LogUtils.w(TAG, "rawString is null");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parse metadata error.", e);
        }
        primaryAppConfig.setMetaData(metaData);

        // Maintenance is parsed from the raw JSON, and the server time from the conf data is
        // attached to it.
        primaryAppConfig.setMaintenance(generateGameMaintenance(this.appConfData.getRawString(), this.appConfData.getTime()));

        primaryAppConfig.setAnnouncements(generateGameAnnouncements(this.appConfData.getRawString()));
        primaryAppConfig.setGameFlags(generateGameFlags(metaData));
        primaryAppConfig.setInformType(generateInformType(this.appConfData.getRawString()));
        primaryAppConfig.setAppRatingStatus(generateAppRatingStatus(this.appConfData.getRawString()));
        primaryAppConfig.setPGSAutoLoginSwitch(generatePGSAutoLoginSwitch(this.appConfData.getRawString()));
        primaryAppConfig.setPGSAutoBindSwitch(generatePGSAutoBindSwitch(this.appConfData.getRawString()));
        return primaryAppConfig;
    }

    /**
     * A JSONException from the JSON path switches to the XML path. IOException and
     * XmlPullParserException from the XML path propagate to the caller, which in
     * createPrimaryAppConfig is caught.
     */
    public String decryptMetaData(String rawString) throws IOException, XmlPullParserException {
        String metaData;
        try {
            metaData = decryptMetaDataFromJson(rawString);
            LogUtils.d(TAG, "metaData(from json):" + metaData);
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse metadata error.", e);
            metaData = decryptMetaDataFromXml(rawString);
            LogUtils.d(TAG, "metaData(from xml):" + metaData);
        }
        return metaData;
    }

    public String decryptMetaDataFromJson(String rawString) throws JSONException {
        // A JSONException thrown here is what sends decryptMetaData to the XML fallback. An empty
        // value returns an empty string without decrypting.
        String value = DataInterchangeFormatUtils.getValueByKeyFromJson(rawString, "_");
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        GPCServerListDecryptUtil util = new GPCServerListDecryptUtil();
        return util.decrypt(context, value);
    }

    public String decryptMetaDataFromXml(String rawString) throws IOException, XmlPullParserException {
        GPCServerListDecryptUtil util = new GPCServerListDecryptUtil();
        // Unlike the JSON path, the XML path has no emptiness check; the extracted value goes
        // straight to decrypt.
        return util.decrypt(context, DataInterchangeFormatUtils.getValueByKeyFromXml(rawString, "_"));
    }

    /**
     * Returns null for an empty raw string, a missing Messages object or a JSON error. Otherwise
     * it builds from Messages and overlays the update, forceUpdate and login texts from
     * Messages.content when they are present.
     */
    public GPCGameAnnouncements generateGameAnnouncements(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            LogUtils.w(TAG, "Appconf data is null.");
            return null;
        }

        try {
            JSONObject appConf = new JSONObject(rawString);
            if (!appConf.isNull("Messages")) {
                JSONObject messages = appConf.getJSONObject("Messages");
                GPCGameAnnouncements res = new GPCGameAnnouncements(messages);
                if (!messages.isNull("content")) {
                    JSONObject content = messages.getJSONObject("content");

                    if (!content.isNull("update")) {
                        res.setUpdate(content.getString("update"));
                    }

                    if (!content.isNull("forceUpdate")) {
                        // The JSON key forceUpdate is stored through setMandatoryUpdate.
                        res.setMandatoryUpdate(content.getString("forceUpdate"));
                    }

                    if (!content.isNull("login")) {
                        res.setOnLogin(content.getString("login"));
                    }
                } else {
                    LogUtils.w(TAG, "Json Messages.content struct is null.");
                }

                return res;

            } else {
                LogUtils.w(TAG, "Json Update struct is null.");
                return null;
            }
        } catch (JSONException e) {
            LogUtils.w(TAG, "", e);
        }
        return null;
    }

    /**
     * Needs flags.game. If either key is missing, getJSONObject or getInt throws, the error is
     * caught and null is returned. org.json's getInt also accepts numeric strings, so "3" gives 3.
     */
    public Integer generateGameFlags(String decryptedServerList) {
        if (TextUtils.isEmpty(decryptedServerList)) {
            return null;
        }

        Integer gameFlags = null;
        try {
            JSONObject serverList = new JSONObject(decryptedServerList);
            JSONObject flags = serverList.getJSONObject("flags");
            gameFlags = flags.getInt("game");

            LogUtils.i(TAG, "gameFlags:" + gameFlags);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return gameFlags;
    }

    /**
     * Returns null only for an empty raw string; otherwise always a non-null object. Title and
     * message come first from Messages.content, and the matching Update fields fill them only when
     * they are still empty. bundleURL, state and the period come from Update.
     */
    public GPCGameMaintenance generateGameMaintenance(String rawString, GPCEasternStandardTime serverTime) {
        if (TextUtils.isEmpty(rawString)) {
            LogUtils.w(TAG, "Appconf data is null.");
            return null;
        }

        GPCGameMaintenance res = new GPCGameMaintenance();
        try {
            JSONObject appConf = new JSONObject(rawString);
            if (!appConf.isNull("Messages")) {
                JSONObject messages = appConf.getJSONObject("Messages");
                if (!messages.isNull("content")) {
                    JSONObject content = messages.getJSONObject("content");
                    if (!content.isNull("maintain_title")) {
                        res.setTitle(content.getString("maintain_title"));
                    }

                    if (!content.isNull("maintain")) {
                        res.setMessage(content.getString("maintain"));
                    }
                }

            }
            if (!appConf.isNull("Update")) {
                JSONObject update = appConf.getJSONObject("Update");
                // For example, with maintain_title "A" and Update.title "B", the title stays "A".
                // If maintain_title is absent, it becomes "B".
                if (TextUtils.isEmpty(res.getTitle()) && !update.isNull("title")) {
                    res.setTitle(update.getString("title"));
                }

                if (TextUtils.isEmpty(res.getMessage()) && !update.isNull("message")) {
                    res.setMessage(update.getString("message"));
                }

                if (!update.isNull("bundleURL")) {
                    res.setBundleURL(update.getString("bundleURL"));
                }

                if (!update.isNull("isMaintain")) {
                    JSONObject isMaintain = update.getJSONObject("isMaintain");
                    if (!isMaintain.isNull("state")) {
                        res.setState(isMaintain.getString("state"));
                    }
                    // The period reads offset, startAt and endAt from the same isMaintain object
                    // that holds state.
                    res.setPeriod(generatePeriodTime(isMaintain));

                } else {
                    LogUtils.e(TAG, "Json isMaintain struct is null.");
                    // Both early returns skip setServerTime below, so these results carry no
                    // server time.
                    return res;
                }

            } else {
                LogUtils.e(TAG, "Json Update struct is null.");
                return res;
            }
        } catch (JSONException e) {
            LogUtils.w(TAG, "", e);
        }

        res.setServerTime(serverTime);
        LogUtils.d(TAG, res.toString());
        return res;
    }

    /**
     * Returns null for empty input. It returns an empty string when InformedConsent is absent,
     * when mode is missing (getString throws) or on a parse error; otherwise it returns the mode.
     */
    public String generateInformType(String decryptedServerList) {
        if (TextUtils.isEmpty(decryptedServerList)) {
            return null;
        }

        String informType = "";
        try {
            JSONObject serverList = new JSONObject(decryptedServerList);
            if (!serverList.isNull("InformedConsent")) {
                JSONObject informedConsent = serverList.getJSONObject("InformedConsent");
                informType = informedConsent.getString("mode");
                LogUtils.i(TAG, "informType:" + informType);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return informType;
    }

    public String generatePGSAutoBindSwitch(String decryptedServerList) {
        return generatePGSSwitch(decryptedServerList, "pgs_auto_bind");
    }

    public String generatePGSAutoLoginSwitch(String decryptedServerList) {
        return generatePGSSwitch(decryptedServerList, "pgs_auto_login");
    }

    /**
     * Defaults to "1" for empty input, a missing Misc object or key, or a parse error. Otherwise
     * it returns the value as a string, and getString turns a number such as 0 into "0".
     */
    private String generatePGSSwitch(String decryptedServerList, String keyStr) {
        if (TextUtils.isEmpty(decryptedServerList)) {
            return "1";
        }

        try {
            JSONObject serverList = new JSONObject(decryptedServerList);
            if (!serverList.isNull("Misc")) {
                JSONObject misc = serverList.getJSONObject("Misc");
                if (!misc.isNull(keyStr)) {
                    return misc.getString(keyStr);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return "1";
    }

    /**
     * Defaults to an empty string, not "1" as the PGS switches do. When Misc is present, rating
     * must be an int; a missing rating makes getInt throw, which is caught and leaves the empty
     * string. A rating of 2 gives "2".
     */
    public String generateAppRatingStatus(String decryptedServerList) {
        String appRatingStatus = "";
        if (!TextUtils.isEmpty(decryptedServerList)) {
            try {
                JSONObject serverList = new JSONObject(decryptedServerList);
                if (!serverList.isNull("Misc")) {
                    JSONObject misc = serverList.getJSONObject("Misc");
                    int modeValue = misc.getInt("rating");
                    LogUtils.i(TAG, "modeValue:" + modeValue);
                    appRatingStatus = modeValue + "";
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return appRatingStatus;
    }
}
