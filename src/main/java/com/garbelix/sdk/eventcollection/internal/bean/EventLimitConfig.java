/*
 * Holds one set of event limits and fills it from the event collection config JSON. Every numeric
 * field starts at INVALID, and each isXxxValid method reports whether that field has been set, so
 * callers can tell an unset limit from a configured value. generate may be called more than once;
 * it overwrites only what the section carries.
 */
package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.util.LogUtils;
import com.syvitia.util.JsonParserUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Limits of one event pipeline (sdk, game, a version or the listed users) from the event
 * collection config. INVALID (-1) means "not configured".
 */
public class EventLimitConfig implements Serializable {
    private static final String TAG = "EventLimitConfig";

    public static final int MAX_LEVEL = 511;
    /**
     * Marks an unset numeric field. A config that actually sends -1 reads the same as one that
     * sends nothing.
     */
    public static final int INVALID = -1;

    public String[] eventNameFilters = null;
    public int maxRecordCount = INVALID;
    public int maxCacheSize = INVALID;
    public int sendInternal = INVALID;
    public int eventLevel = INVALID;
    /** 1: send the detailed device event. */
    public int isSDKDetail = INVALID;
    /** 0: drop performance snapshots. */
    public int isPerformanceSnapshot = INVALID;
    /** How many performance snapshots may be sent. */
    public int performanceSnapshotTimesCap = INVALID;
    /** 0: drop user preference events. */
    public int isUserPreferences = INVALID;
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

    public boolean isSDKDetailValid() {
        return isSDKDetail != INVALID;
    }

    public boolean isPerformanceSnapshotValid() {
        return isPerformanceSnapshot != INVALID;
    }

    public boolean isPerformanceSnapshotTimesCapValid() {
        return performanceSnapshotTimesCap != INVALID;
    }

    public boolean isUserPreferencesValid() {
        return isUserPreferences != INVALID;
    }

    /**
     * A null filter list and an empty one both count as not configured.
     */
    public boolean isEventNameFiltersValid() {
        return eventNameFilters != null && eventNameFilters.length > 0;
    }

    /**
     * Reads the section under key: "discarded" (event names), "edges" (record count, cache size,
     * send interval), "levels", "detail", "snapshot", "snapshot_cap" and "preferences". Fields
     * missing there keep their values.
     */
    public void generate(JSONObject jsonObj, String key) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // leaves this object untouched.
            if (jsonObj.isNull(key)) return;
            JSONObject obj = jsonObj.getJSONObject(key);

            if (!obj.isNull("discarded")) {
                eventNameFilters = JsonParserUtils.getStringArrayFromJson(obj, "discarded");
            }
            if (!obj.isNull("edges")) {
                // edges is positional: record count, then cache size, then send interval. An empty
                // array is ignored.
                int[] edges = JsonParserUtils.getIntArrayFromJson(obj, "edges");
                if (edges != null && edges.length > 0) {
                    maxRecordCount = edges[0];
                    maxCacheSize = edges[1];
                    sendInternal = edges[2];
                }
            }
            // optInt falls back to the current value, so a missing key keeps it, and a numeric
            // string is coerced. Example: the section {"edges":[100,2048,30],"levels":5} gives
            // maxRecordCount 100, maxCacheSize 2048, sendInternal 30 and eventLevel 5, and leaves
            // the detail, snapshot and preference fields as they were.
            eventLevel = obj.optInt("levels", eventLevel);
            isSDKDetail = obj.optInt("detail", isSDKDetail);
            isPerformanceSnapshot = obj.optInt("snapshot", isPerformanceSnapshot);
            performanceSnapshotTimesCap = obj.optInt("snapshot_cap", performanceSnapshotTimesCap);
            isUserPreferences = obj.optInt("preferences", isUserPreferences);
        } catch (Exception e) {
            // Any exception, such as a section that is not an object, is logged. Fields assigned
            // before the exception keep their new values.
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
                ", isSDKDetail=" + isSDKDetail +
                "}";
    }
}
