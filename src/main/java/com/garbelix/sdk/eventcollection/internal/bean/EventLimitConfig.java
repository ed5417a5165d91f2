package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.util.JsonParserUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.collection.Arrays;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 事件限制配置
 */
public class EventLimitConfig implements Serializable {
    private static final String TAG = "EventLimitConfig";

    public static final int MAX_LEVEL = 511;
    /**
     * -1 marks a value as unset, so a layer holding -1 defers to the next layer in the fallback
     * chain.
     */
    public static final int INVALID = -1;

    public String[] eventNameFilters = null;
    public int maxRecordCount = INVALID;
    public int maxCacheSize = INVALID;
    public int sendInternal = INVALID;
    public int eventLevel = INVALID;
    public String name;

    public EventLimitConfig(String name) {
        this.name = name;
    }

    public boolean isMaxRecordCountValid() {
        return maxRecordCount != INVALID;
    }

    public boolean isMaxCacheSizeValid() {
        return maxCacheSize != INVALID;
    }

    public boolean isSendInternalValid() {
        return sendInternal != INVALID;
    }

    public boolean isEventLevelValid() {
        return eventLevel != INVALID;
    }

    public boolean isEventNameFiltersValid() {
        return Arrays.isValid(eventNameFilters);
    }

    public void generate(JSONObject jsonObj, String key) {
        try {
            // When the key is absent, every field keeps its current value, which is normally the
            // unset default.
            if (jsonObj.isNull(key)) return;
            JSONObject obj = jsonObj.getJSONObject(key);

            if (!obj.isNull("discarded")) {
                eventNameFilters = JsonParserUtils.getStringArrayFromJson(obj, "discarded");
            }
            if (!obj.isNull("edges")) {
                int[] edges = JsonParserUtils.getIntArrayFromJson(obj, "edges");
                // edges must hold at least three entries when non-empty, in the order record
                // count, cache size, send interval. A shorter array throws; the exception is
                // logged and only the fields set so far are kept.
                if (edges != null && edges.length > 0) {
                    maxRecordCount = edges[0];
                    maxCacheSize = edges[1];
                    sendInternal = edges[2];
                }
            }
            if (!obj.isNull("levels")) {
                eventLevel = JsonParserUtils.getIntFromJSON(obj, "levels");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

    }

    @Override
    public String toString() {
        return name + "{" +
                "eventNameFilters=" + java.util.Arrays.toString(eventNameFilters) +
                ", maxRecordCount=" + maxRecordCount +
                ", maxCacheSize=" + maxCacheSize +
                ", sendInternal=" + sendInternal +
                ", eventLevel=" + eventLevel +
                "}";
    }
}
