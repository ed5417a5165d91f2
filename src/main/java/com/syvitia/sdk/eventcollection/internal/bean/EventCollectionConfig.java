/*
 * Holds event-collection limits parsed from a server JSON document and resolves each setting by
 * precedence. create parses the document into layered EventLimitConfig objects: global, sdk, the
 * running SDK version, game, the given game version and a per-user block. Each getter walks its
 * chain from most specific to least and returns the first layer whose value is set, ending at
 * hard-coded defaults. mode is derived separately, from the streams array and a top-level flag
 * word.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件收集配置
 */
public class EventCollectionConfig implements Serializable {
    private static final String TAG = "EventCollectionConfig";
    /**
     * Values for the default layer, used when no parsed layer sets a field. The level default
     * equals EventLimitConfig.MAX_LEVEL.
     */
    public static final int DEFAULT_LEVEL = 511;
    public static final int DEFAULT_SEND_INTERNAL = 30;
    public static final int DEFAULT_CACHE_SIZE = 1;
    public static final int DEFAULT_RECORD_COUNT = 100;

    /**
     * Public and mutable. generate overwrites it from the parsed document; a config built with the
     * bare constructor keeps Normal.
     */
    public Mode mode = Mode.Normal;

    private EventLimitConfig defaultConfig;
    private EventLimitConfig common;
    private EventLimitConfig sdk;
    private EventLimitConfig currentSDKVersion;
    private EventLimitConfig game;
    private EventLimitConfig currentGameVersion;
    private EventLimitWithIGGIDConfig currentIGGID;

    public EventCollectionConfig() {
        defaultConfig = new EventLimitConfig("default");
        common = new EventLimitConfig("common");
        sdk = new EventLimitConfig("sdk");
        currentSDKVersion = new EventLimitConfig("current SDK Version");
        game = new EventLimitConfig("game");
        currentGameVersion = new EventLimitConfig("current Game Version");
        currentIGGID = new EventLimitWithIGGIDConfig("current IGGID");
        // defaultConfig is never filled from JSON, so it ends every chain. Its filter list is
        // null, so callers of the filter getters must accept null.
        defaultConfig.eventNameFilters = null;
        defaultConfig.maxRecordCount = DEFAULT_RECORD_COUNT;
        defaultConfig.maxCacheSize = DEFAULT_CACHE_SIZE;
        defaultConfig.sendInternal = DEFAULT_SEND_INTERNAL;
        defaultConfig.eventLevel = DEFAULT_LEVEL;
    }

    /**
     * The SDK chain runs current SDK version, then sdk, then global, then default; a layer counts
     * as set when its field is not -1. Example: if only global sets edges [50, 1, 30], this
     * returns 50. With nothing set, it returns 100.
     */
    public int getSDKMaxRecordCount() {
        if (currentSDKVersion.isMaxRecordCountValid()) {
            return currentSDKVersion.maxRecordCount;
        } else if (sdk.isMaxRecordCountValid()) {
            return sdk.maxRecordCount;
        } else if (common.isMaxRecordCountValid()) {
            return common.maxRecordCount;
        } else {
            return defaultConfig.maxRecordCount;
        }
    }

    public int getSDKMaxCacheSize() {
        if (currentSDKVersion.isMaxCacheSizeValid()) {
            return currentSDKVersion.maxCacheSize;
        } else if (sdk.isMaxCacheSizeValid()) {
            return sdk.maxCacheSize;
        } else if (common.isMaxCacheSizeValid()) {
            return common.maxCacheSize;
        } else {
            return defaultConfig.maxCacheSize;
        }
    }

    public int getSDKSendInternal() {
        if (currentSDKVersion.isSendInternalValid()) {
            return currentSDKVersion.sendInternal;
        } else if (sdk.isSendInternalValid()) {
            return sdk.sendInternal;
        } else if (common.isSendInternalValid()) {
            return common.sendInternal;
        } else {
            return defaultConfig.sendInternal;
        }
    }

    public int getSDKEventLevel() {
        if (currentSDKVersion.isEventLevelValid()) {
            return currentSDKVersion.eventLevel;
        } else if (sdk.isEventLevelValid()) {
            return sdk.eventLevel;
        } else if (common.isEventLevelValid()) {
            return common.eventLevel;
        } else {
            return defaultConfig.eventLevel;
        }
    }

    /**
     * Unlike the numeric SDK getters, this chain goes from the current SDK version straight to
     * global and skips the sdk layer. A layer counts only if Arrays.isValid accepts its list.
     */
    public String[] getSDKEventNameFilters() {
        if (currentSDKVersion.isEventNameFiltersValid()) {
            return currentSDKVersion.eventNameFilters;
        } else if (common.isEventNameFiltersValid()) {
            return common.eventNameFilters;
        } else {
            return defaultConfig.eventNameFilters;
        }
    }

    /**
     * The per-user chain has only two steps, the user block and then the defaults. Global is not
     * consulted.
     */
    public int getCurrentIGGIDMaxRecordCount() {
        if (currentIGGID.isMaxRecordCountValid()) {
            return currentIGGID.maxRecordCount;
        } else {
            return defaultConfig.maxRecordCount;
        }
    }

    public int getCurrentIGGIDMaxCacheSize() {
        if (currentIGGID.isMaxCacheSizeValid()) {
            return currentIGGID.maxCacheSize;
        } else {
            return defaultConfig.maxCacheSize;
        }
    }

    public int getCurrentIGGIDSendInternal() {
        if (currentIGGID.isSendInternalValid()) {
            return currentIGGID.sendInternal;
        } else {
            return defaultConfig.sendInternal;
        }
    }

    public int getCurrentIGGIDEventLevel() {
        if (currentIGGID.isEventLevelValid()) {
            return currentIGGID.eventLevel;
        } else {
            return defaultConfig.eventLevel;
        }
    }

    public String[] getCurrentIGGIDEventNameFilters() {
        if (currentIGGID.isEventNameFiltersValid()) {
            return currentIGGID.eventNameFilters;
        } else {
            return defaultConfig.eventNameFilters;
        }
    }

    /**
     * Null before create runs, or when the vips list could not be read.
     */
    public String[] getCurrentIGGIDs() {
        return currentIGGID.IGGIDs;
    }

    /**
     * Mirrors the SDK chain: the entry for the given app version, then game, then global, then
     * default.
     */
    public int getGameMaxRecordCount() {
        if (currentGameVersion.isMaxRecordCountValid()) {
            return currentGameVersion.maxRecordCount;
        } else if (game.isMaxRecordCountValid()) {
            return game.maxRecordCount;
        } else if (common.isMaxRecordCountValid()) {
            return common.maxRecordCount;
        } else {
            return defaultConfig.maxRecordCount;
        }
    }

    public int getGameMaxCacheSize() {
        if (currentGameVersion.isMaxCacheSizeValid()) {
            return currentGameVersion.maxCacheSize;
        } else if (game.isMaxCacheSizeValid()) {
            return game.maxCacheSize;
        } else if (common.isMaxCacheSizeValid()) {
            return common.maxCacheSize;
        } else {
            return defaultConfig.maxCacheSize;
        }
    }

    public int getGameSendInternal() {
        if (currentGameVersion.isSendInternalValid()) {
            return currentGameVersion.sendInternal;
        } else if (game.isSendInternalValid()) {
            return game.sendInternal;
        } else if (common.isSendInternalValid()) {
            return common.sendInternal;
        } else {
            return defaultConfig.sendInternal;
        }
    }

    public int getGameEventLevel() {
        if (currentGameVersion.isEventLevelValid()) {
            return currentGameVersion.eventLevel;
        } else if (game.isEventLevelValid()) {
            return game.eventLevel;
        } else if (common.isEventLevelValid()) {
            return common.eventLevel;
        } else {
            return defaultConfig.eventLevel;
        }
    }

    /**
     * As with the SDK filters, the game layer is skipped here.
     */
    public String[] getGameEventNameFilters() {
        if (currentGameVersion.isEventNameFiltersValid()) {
            return currentGameVersion.eventNameFilters;
        } else if (common.isEventNameFiltersValid()) {
            return common.eventNameFilters;
        } else {
            return defaultConfig.eventNameFilters;
        }
    }

    /**
     * The document is read in two stages, the ec entry and then its v1 entry, which must parse as
     * a JSON object or a JSONException reaches the caller. Each layer reads its own key from that
     * object, and the version keys are built as "sdk-" plus the SDK version and "game-" plus
     * appVer.
     */
    private void generate(String jsonData, String appVer) throws JSONException {
        String level1 = DataInterchangeFormatUtils.getValueByKeyFromJson(jsonData, "ec");
        String level2 = DataInterchangeFormatUtils.getValueByKeyFromJson(level1, "v1");
        JSONObject jsonObj = new JSONObject(level2);
        // Takes the full document as well, because flags sits at its top level beside ec.
        mode = getMode(jsonData, jsonObj);
        common.generate(jsonObj, "global");
        sdk.generate(jsonObj, "sdk");
        currentSDKVersion.generate(jsonObj, "sdk-" + VersionUtil.getIGGSDKVersion());
        game.generate(jsonObj, "game");
        currentGameVersion.generate(jsonObj, "game-" + appVer);
        currentIGGID.generate(jsonObj, "user");


    }

    /**
     * The only path that fills the layers. A malformed v1 object makes it throw rather than return
     * a partial config.
     */
    public static EventCollectionConfig create(String jsonData, String appVer) throws JSONException {
        EventCollectionConfig config = new EventCollectionConfig();
        config.generate(jsonData, appVer);
        return config;
    }

    /**
     * Returns Close when streams is missing, not an array or empty. Otherwise it returns
     * OnlyRecord if bit 0 of the sdk flag is set, and Normal if not. Example: one stream with
     * flags.sdk = 3 gives OnlyRecord, since 3 & 1 = 1. flags.sdk = 2 gives Normal.
     */
    private static Mode getMode(String jsonData, JSONObject json) {
        int flags = getFlags(jsonData);
        JSONArray array = null;
        Mode mode = Mode.Normal;

        try {
            array = json.getJSONArray("streams");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        if (null == array || array.length() == 0) {
            mode = Mode.Close;
        } else {
            if ((flags & 1) == 1) {
                mode = Mode.OnlyRecord;
            }
        }

        return mode;
    }

    /**
     * A missing flags object, a missing or non-numeric sdk value, or an unparseable document each
     * yields 0 after logging.
     */
    private static int getFlags(String jsonData) {
        int flags = 0;
        try {
            JSONObject obj = new JSONObject(jsonData);
            JSONObject flagsObj = obj.getJSONObject("flags");
            flags = flagsObj.getInt("sdk");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return flags;
    }

    @Override
    public String toString() {
        // The default layer is left out of this dump.
        return "mode:" + mode.getValue() + "\n" +
                common.toString() + "\n" +
                sdk.toString() + "\n" +
                currentSDKVersion.toString() + "\n" +
                game.toString() + "\n" +
                currentGameVersion.toString() + "\n" +
                currentIGGID.toString() + "\n";
    }

    public enum Mode {
        Normal(0),
        OnlyRecord(1),
        Close(2);

        private int value;

        private Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value outside 0 to 2 maps to Normal.
         */
        public static Mode getMode(int value) {
            Mode mode = Mode.Normal;
            switch (value) {
                case 0:
                    mode = Mode.Normal;
                    break;
                case 1:
                    mode = Mode.OnlyRecord;
                    break;
                case 2:
                    mode = Mode.Close;
                    break;
            }
            return mode;
        }
    }

}
