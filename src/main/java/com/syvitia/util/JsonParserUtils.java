/*
 * Static helpers that read a string list, string array, int or int array from a JSONObject without
 * letting exceptions escape. A missing key or JSON null gives null from the collection readers and
 * 0 from the int reader. Any exception, including a null jObj or a value of the wrong type, is
 * logged and whatever was built so far is returned.
 */
package com.syvitia.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtils {

    private static final String TAG = "JsonParserUtils";

    /**
     * Gets string list from json.
     *
     * @return the list string from JSON
     */
    public static List<String> getStringListFromJson(JSONObject jObj, String jsonKey) {
        // Stays null for an empty array, so callers get null rather than an empty list; if an
        // element fails mid-loop, the partly filled list is returned.
        List<String> stringList = null;
        try {
            if (jObj.isNull(jsonKey)) {
                return null;
            }
            JSONArray jArray = jObj.getJSONArray(jsonKey);
            int length = jArray.length();
            if (length > 0) {
                stringList = new ArrayList<String>();
                for (int i = 0; i < length; i++) {
                    stringList.add(jArray.getString(i));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return stringList;
    }

    /**
     * Gets the string array from json.
     *
     * @return the string array from json
     */
    public static String[] getStringArrayFromJson(JSONObject jObj, String jsonKey) {
        // Allocated at full length before the loop, so a failure part way leaves the remaining
        // slots null.
        String[] stringArray = null;
        try {
            if (jObj.isNull(jsonKey)) {
                return null;
            }
            JSONArray jArray = jObj.getJSONArray(jsonKey);
            int length = jArray.length();
            if (length > 0) {
                stringArray = new String[length];
                for (int i = 0; i < length; i++) {
                    stringArray[i] = jArray.getString(i);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return stringArray;
    }

    public static int getIntFromJSON(JSONObject jObj, String jsonKey) {
        // Missing, null and failed reads all give 0, the same as a stored 0.
        int i = 0;
        try {
            if (jObj.isNull(jsonKey)) {
                return 0;
            }
            i = jObj.getInt(jsonKey);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return i;
    }

    public static int[] getIntArrayFromJson(JSONObject jObj, String jsonKey) {
        // As with the string readers, an empty array gives null, and a failing element leaves the
        // remaining slots 0.
        int[] intArray = null;
        try {
            if (jObj.isNull(jsonKey)) {
                return null;
            }
            JSONArray jArray = jObj.getJSONArray(jsonKey);
            int length = jArray.length();
            if (length > 0) {
                intArray = new int[length];
                for (int i = 0; i < length; i++) {
                    intArray[i] = jArray.getInt(i);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return intArray;
    }

}
