package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.util.JsonParserUtils;
import com.garbelix.util.LogUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 事件限制配置和IGGID配置
 */
public class EventLimitWithIGXIDConfig extends EventLimitConfig {
    private static final String TAG = "EventLimitWithIGXIDConfig";

    public String[] IGGIDs;

    public EventLimitWithIGXIDConfig(String name) {
        super(name);
    }

    @Override
    public void generate(JSONObject jsonObj, String key) {
        super.generate(jsonObj, key);
        // "vips" is read from the parent object passed in, not from the key's own section, and it
        // is read even when that section is absent.
        IGGIDs = getUserIDs(jsonObj);

    }

    /**
     * Returns null when the list is missing or unparsable; the error is logged.
     */
    private static String[] getUserIDs(JSONObject json) {
        String[] IGGIDs = null;
        try {
            IGGIDs = JsonParserUtils.getStringArrayFromJson(json, "vips");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return IGGIDs;
    }


    @Override
    public String toString() {
        return name + "{ "  +
                "eventNameFilters=" + Arrays.toString(eventNameFilters) +
                ", maxRecordCount=" + maxRecordCount +
                ", maxCacheSize=" + maxCacheSize +
                ", sendInternal=" + sendInternal +
                ", eventLevel=" + eventLevel +
                ", IGGIDs=" + Arrays.toString(IGGIDs) +
                "}";
    }
}
