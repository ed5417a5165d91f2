/*
 * Parses a server-supplied configuration string into scoped event limit blocks and a collection
 * mode, then answers lookups by falling back through those blocks. The constructor creates six
 * named blocks plus a default block with fixed values; generate unwraps the nested JSON and lets
 * each scoped block read its own key. SDK getters search current SDK version, then sdk, then
 * global, then default; game getters search current game version, then game, then global, then
 * default; per-user getters consult only the user block before the default. The mode is decided
 * once at parse time and kept in the public field mode.
 */
package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.util.DataInterchangeFormatUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.VersionUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCollectionConfig implements Serializable {
    private static final String TAG = "EventCollectionConfig";
    /**
     * Filled from the "global" key; it is the last fallback before defaultConfig for both SDK and
     * game lookups, so a change here affects both sides.
     */
    private EventLimitConfig common;

    private EventLimitConfig sdk;
    /**
     * Filled from the key "sdk-" plus VersionUtil.getSDKVersion(), so only settings addressed to
     * the running SDK version land here; it is checked before sdk.
     */
    private EventLimitConfig currentSDKVersion;

    private EventLimitConfig game;
    /**
     * Filled from "game-" plus the currentVersion passed to create; for example "2.3" makes it
     * read the key "game-2.3".
     */
    private EventLimitConfig currentGameVersion;

    /**
     * Filled from the "user" key; together with defaultConfig it is the only source for the
     * per-user getters and for the performance snapshot and user preference switches.
     */
    private EventLimitWithIGXIDConfig currentIGXID;

    /**
     * Holds the values used when no scoped block reports a valid one; it is set in the constructor
     * and never read from JSON.
     */
    private EventLimitConfig defaultConfig;

    public static final int DEFAULT_CACHE_SIZE = 1;//缺省时，默认缓存的最大值。
    // 根据实际情况制定
    public static final int DEFAULT_SEND_INTERNAL = 30;

    public static final int DEFAULT_RECORD_COUNT = 1;//缺省时，默认发送所需要的最小值
    // 根据实际情况制定

    public static final int DEFAULT_LEVEL = 511;//缺省时，默认发送事件

    /**
     * Stays Normal for instances built with the no-argument constructor; generate overwrites it.
     */
    public Mode mode = Mode.Normal;

    /**
     * Any JSONException from parsing propagates out of create, so this path never hands back a
     * partly built config.
     */
    public static EventCollectionConfig create(String oppositeValue, String currentVersion) throws JSONException {
        EventCollectionConfig config = new EventCollectionConfig();
        config.generate(oppositeValue, currentVersion);
        return config;
    }

    public EventCollectionConfig() {
        common = new EventLimitConfig("common");
        sdk = new EventLimitConfig("sdk");
        currentSDKVersion = new EventLimitConfig("current SDK Version");
        game = new EventLimitConfig("game");
        currentGameVersion = new EventLimitConfig("current Game Version");
        currentIGXID = new EventLimitWithIGXIDConfig("current Users");

        defaultConfig = new EventLimitConfig("default");
        // A null filter list is what the filter getters return when no consulted block supplies
        // valid filters, so callers of those getters must handle null.
        defaultConfig.eventNameFilters = null;
        defaultConfig.maxRecordCount = DEFAULT_RECORD_COUNT;
        defaultConfig.maxCacheSize = DEFAULT_CACHE_SIZE;
        defaultConfig.sendInternal = DEFAULT_SEND_INTERNAL;
        defaultConfig.eventLevel = DEFAULT_LEVEL;
        defaultConfig.isSDKDetail = 0;
        defaultConfig.isPerformanceSnapshot = 1;
        defaultConfig.performanceSnapshotTimesCap = 50;
        defaultConfig.isUserPreferences = 1;
    }

    /**
     * Unwraps two levels: the value under "ec" in oppositeValue, then the value under "v1" inside
     * that, which must parse as a JSON object or the JSONObject constructor throws.
     */
    private void generate(String oppositeValue, String currentVersion) throws JSONException {
        String eecValueBase64 = DataInterchangeFormatUtils.getValueByKeyFromJson(oppositeValue, "ec");
        String eecValue = DataInterchangeFormatUtils.getValueByKeyFromJson(eecValueBase64, "v1");
        JSONObject eecJsonObj = new JSONObject(eecValue);
        // The mode is computed before the blocks read their keys; its flags come from the outer
        // string and its streams from the unwrapped object.
        mode = getMode(oppositeValue, eecJsonObj);
        common.generate(eecJsonObj, "global");//全局

        sdk.generate(eecJsonObj, "sdk");//sdk
        currentSDKVersion.generate(eecJsonObj, "sdk-" + VersionUtil.getSDKVersion());//当前sdk版本

        game.generate(eecJsonObj, "game");//game
        currentGameVersion.generate(eecJsonObj, "game-" + currentVersion);//当前game版本号

        currentIGXID.generate(eecJsonObj, "user");//当前用户userID
    }

    /**
     * 获取flags=sdk的值。
     */
    private static int getFlags(String eecJsonObj) {
        // Zero is the fallback when the outer string is not JSON or lacks flags.sdk, which makes
        // getMode choose Normal rather than OnlyRecord.
        int flags = 0;
        try {
            JSONObject flagsJsonObject = new JSONObject(eecJsonObj).getJSONObject("flags");
            flags = flagsJsonObject.getInt("sdk");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return flags;
    }

    /**
     * 获取ResponseData.streams下，关于sdk里面的模式。
     */
    private static Mode getMode(String eecJsonObj, JSONObject jsonObject) {
        JSONArray sdkstreamList = null;
        int flags = getFlags(eecJsonObj);
        try {
            sdkstreamList = jsonObject.getJSONArray("streams");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // A missing or empty streams array wins over any flags value. Example: two streams with
        // flags.sdk 3 gives 3 & 1 = 1, so OnlyRecord; flags.sdk 2 gives 0, so Normal.
        if (null == sdkstreamList
                || sdkstreamList.length() == 0) {//关闭
            return Mode.Close;
        } else if ((flags & 1) == 1) {//flags最低位为1时只记录
            return Mode.OnlyRecord;
        } else {
            return Mode.Normal;
        }
    }

    /**
     * Tries each block's validity check from most to least specific and returns the first valid
     * value; for example, if only the global block holds a valid interval of 60, the result is 60
     * and the default 30 is unused.
     */
    public int getSDKSendInternal() {
        if (currentSDKVersion.isSendInternalValid()) {
            return currentSDKVersion.sendInternal;
        }

        if (sdk.isSendInternalValid()) {
            return sdk.sendInternal;
        }

        if (common.isSendInternalValid()) {
            return common.sendInternal;
        }
        return defaultConfig.sendInternal;
    }

    public int getSDKMaxRecordCount() {
        if (currentSDKVersion.isMaxRecordCountValid()) {
            return currentSDKVersion.maxRecordCount;
        }

        if (sdk.isMaxRecordCountValid()) {
            return sdk.maxRecordCount;
        }

        if (common.isMaxRecordCountValid()) {
            return common.maxRecordCount;
        }

        return defaultConfig.maxRecordCount;
    }

    public int getSDKMaxCacheSize() {
        if (currentSDKVersion.isMaxCacheSizeValid()) {
            return currentSDKVersion.maxCacheSize;
        }

        if (sdk.isMaxCacheSizeValid()) {
            return sdk.maxCacheSize;
        }

        if (common.isMaxCacheSizeValid()) {
            return common.maxCacheSize;
        }

        return defaultConfig.maxCacheSize;
    }

    /**
     * Only the current SDK version block and the global block are consulted before the default,
     * whose filters are null.
     */
    public String[] getSDKEventNameFilters() {
        if (currentSDKVersion.isEventNameFiltersValid()) {
            return currentSDKVersion.eventNameFilters;
        }

        if (common.isEventNameFiltersValid()) {
            return common.eventNameFilters;
        }

        return defaultConfig.eventNameFilters;
    }

    /**
     * Same fallback order as getSDKSendInternal; with no valid value anywhere the result is 0 from
     * the defaults.
     */
    public int getSDKDetaiEnable() {
        if (currentSDKVersion.isSDKDetailValid()) {
            return currentSDKVersion.isSDKDetail;
        }

        if (sdk.isSDKDetailValid()) {
            return sdk.isSDKDetail;
        }

        if (common.isSDKDetailValid()) {
            return common.isSDKDetail;
        }

        return defaultConfig.isSDKDetail;
    }


    /**
     * SDK事件级别
     */
    public int getSDKEventLevel() {
        // With no valid level in any block this returns DEFAULT_LEVEL from defaultConfig.
        if (currentSDKVersion.isEventLevelValid()) {
            return currentSDKVersion.eventLevel;
        }

        if (sdk.isEventLevelValid()) {
            return sdk.eventLevel;
        }

        if (common.isEventLevelValid()) {
            return common.eventLevel;
        }

        return defaultConfig.eventLevel;
    }

    /**
     * Game lookups mirror the SDK ones, swapping in the current game version and game blocks; the
     * global block and defaults are shared with the SDK getters.
     */
    public int getGameSendInternal() {
        if (currentGameVersion.isSendInternalValid()) {
            return currentGameVersion.sendInternal;
        }

        if (game.isSendInternalValid()) {
            return game.sendInternal;
        }

        if (common.isSendInternalValid()) {
            return common.sendInternal;
        }
        return defaultConfig.sendInternal;
    }

    public int getGameMaxRecordCount() {
        if (currentGameVersion.isMaxRecordCountValid()) {
            return currentGameVersion.maxRecordCount;
        }

        if (game.isMaxRecordCountValid()) {
            return game.maxRecordCount;
        }

        if (common.isMaxRecordCountValid()) {
            return common.maxRecordCount;
        }

        return defaultConfig.maxRecordCount;
    }

    public int getGameMaxCacheSize() {
        if (currentGameVersion.isMaxCacheSizeValid()) {
            return currentGameVersion.maxCacheSize;
        }

        if (game.isMaxCacheSizeValid()) {
            return game.maxCacheSize;
        }

        if (common.isMaxCacheSizeValid()) {
            return common.maxCacheSize;
        }

        return defaultConfig.maxCacheSize;
    }

    /**
     * As on the SDK side, only the version block and global are checked before the null default.
     */
    public String[] getGameEventNameFilters() {
        if (currentGameVersion.isEventNameFiltersValid()) {
            return currentGameVersion.eventNameFilters;
        }

        if (common.isEventNameFiltersValid()) {
            return common.eventNameFilters;
        }

        return defaultConfig.eventNameFilters;
    }

    public int getGameEventLevel() {
        if (currentGameVersion.isEventLevelValid()) {
            return currentGameVersion.eventLevel;
        }

        if (game.isEventLevelValid()) {
            return game.eventLevel;
        }

        if (common.isEventLevelValid()) {
            return common.eventLevel;
        }

        return defaultConfig.eventLevel;
    }

    /**
     * Returned as held by the user block, with no fallback to the defaults.
     */
    public String[] getCurrentIGXIDs() {
        return currentIGXID.userIds;
    }

    /**
     * Per-user lookups skip the sdk, game and global blocks, so a value set only under global
     * never reaches these getters.
     */
    public String[] getCurrentUserIdEventNameFilters() {
        if (currentIGXID.isEventNameFiltersValid()) {
            return currentIGXID.eventNameFilters;
        }

        return defaultConfig.eventNameFilters;
    }

    public int getCurrentIGXIDEventLevel() {
        if (currentIGXID.isEventLevelValid()) {
            return currentIGXID.eventLevel;
        }

        return defaultConfig.eventLevel;
    }

    public int getCurrentIGXIDSendInternal() {
        if (currentIGXID.isSendInternalValid()) {
            return currentIGXID.sendInternal;
        }

        return defaultConfig.sendInternal;
    }

    public int getCurrentIGXIDMaxRecordCount() {
        if (currentIGXID.isMaxRecordCountValid()) {
            return currentIGXID.maxRecordCount;
        }

        return defaultConfig.maxRecordCount;
    }

    public int getCurrentIGXIDMaxCacheSize() {
        if (currentIGXID.isMaxCacheSizeValid()) {
            return currentIGXID.maxCacheSize;
        }

        return defaultConfig.maxCacheSize;
    }

    public int getCurrentIGXIDSDKDetaiEnable() {
        if (currentIGXID.isSDKDetailValid()) {
            return currentIGXID.isSDKDetail;
        }

        return defaultConfig.isSDKDetail;
    }

    /**
     * The snapshot and preference switches come only from the user block; unless it holds valid
     * values, snapshots are on (1) with a cap of 50 and user preferences are on (1).
     */
    public int getPerformanceSnapshotEnable() {
        if (currentIGXID.isPerformanceSnapshotValid()) {
            return currentIGXID.isPerformanceSnapshot;
        }

        return defaultConfig.isPerformanceSnapshot;
    }

    public int getPerformanceSnapshotTimesCapEnable() {
        if (currentIGXID.isPerformanceSnapshotTimesCapValid()) {
            return currentIGXID.performanceSnapshotTimesCap;
        }

        return defaultConfig.performanceSnapshotTimesCap;
    }

    public int getUserPreferencesEnable() {
        if (currentIGXID.isUserPreferencesValid()) {
            return currentIGXID.isUserPreferences;
        }

        return defaultConfig.isUserPreferences;
    }

    @Override
    public String toString() {
        // Lists the mode number and the six parsed blocks; defaultConfig is left out.
        return new StringBuilder().append("mode:").append(mode.getValue()).append("\n")
                .append(common.toString()).append("\n")
                .append(sdk.toString()).append("\n")
                .append(currentSDKVersion.toString()).append("\n")
                .append(game.toString()).append("\n")
                .append(currentGameVersion.toString()).append("\n")
                .append(currentIGXID.toString()).append("\n").toString();
    }

    public enum Mode {
        //0:正常采集发送;1:只采集不发送;2:不采集不发送
        Normal(0),
        OnlyRecord(1),
        Close(2);
        private int value = 0;

        private Mode(int value) {
            this.value = value;
        }

        /**
         * Maps 1 and 2 to their constants and every other int, including 0 and out-of-range values
         * like 7, to Normal.
         */
        public static Mode getMode(int value) {
            switch (value) {
                case 1:
                    return OnlyRecord;
                case 2:
                    return Close;
            }
            return Normal;
        }

        public int getValue() {
            return this.value;
        }
    }
}
