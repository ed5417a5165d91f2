/*
 * Converts between a JSONObject and a flat string-to-string map, one level deep, in both
 * directions.
 */
package com.garbelix.operations.utils;

import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * Flattens one level: nested objects, arrays and numbers become their JSON text. Null gives an
     * empty map.
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives each value's string form, so a nested object or array keeps its JSON
            // text. The HashMap does not keep the JSON key order.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * "{}" for a null or empty map.
     */
    public static String map2JsonString(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    // A null value leaves the key out, since JSONObject.put with null removes the
                    // name. A failing entry is logged and skipped, so the other entries are still
                    // written.
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    LogUtils.e(TAG, "map2JsonString", e);
                }
            }
        }
        return json.toString();
    }
}
