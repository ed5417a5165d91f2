/*
 * Contract for objects that fill their own fields from a JSONObject.
 */
package com.syvitia.util;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParse {

    void parseFromJsonObject(JSONObject jObb) throws JSONException;
}
