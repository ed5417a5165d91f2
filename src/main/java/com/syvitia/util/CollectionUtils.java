package com.syvitia.util;

import org.json.JSONObject;

import java.util.Map;

public class CollectionUtils {

    /**
     * The map as a JSON object text; "" for a null map.
     */
    public static String mapToJsonString(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        // For example, {a=1} gives {"a":"1"}.
        return new JSONObject(map).toString();
    }
}
