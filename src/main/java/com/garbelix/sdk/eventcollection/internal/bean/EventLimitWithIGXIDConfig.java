package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.util.LogUtils;
import com.syvitia.util.JsonParserUtils;

import org.json.JSONObject;

/**
 * Limits that replace the pipeline's own for the listed users ("vips").
 */
public class EventLimitWithIGXIDConfig extends EventLimitConfig {
    private static final String TAG = "EventLimitWithIGXIDConfig";

    public String[] userIds;

    public EventLimitWithIGXIDConfig(String name) {
        super(name);
    }

    /**
     * "vips" is read from the object passed in, not from the key's own section.
     */
    @Override
    public void generate(JSONObject jsonObj, String key) {
        super.generate(jsonObj, key);
        try {
            // Read even when the key's own section is missing, because super.generate's early
            // return only ends that method.
            userIds = JsonParserUtils.getStringArrayFromJson(jsonObj, "vips");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public String toString() {
        // No separator precedes userIds.
        return super.toString() + "userIds=" + java.util.Arrays.toString(userIds);
    }
}
