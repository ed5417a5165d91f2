/*
 * Builds one event's value as a JSON object whose entries are all stored as strings, whatever
 * overload added them; serialize returns the JSON text. Putting the same key again replaces the
 * earlier entry.
 */
package com.syvitia.sdk.eventcollection.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGEventValue {

    private static final String TAG = "IGGEventValue";

    protected JSONObject value = new JSONObject();

    public void put(String key, String value){
        try {
            this.value.put(key, value);
        } catch (JSONException e) {
            // A rejected pair, such as one with a null key, is only logged and left out.
            LogUtils.e(TAG,"",e);
        }
    }

    public void put(String key, int value){
        try {
            this.value.put(key, ""+value);
        } catch (JSONException e) {
            LogUtils.e(TAG,"",e);
        }
    }

    public void put(String key, double value){
        try {
            // String concatenation uses Java's double formatting, so 2 becomes "2.0".
            this.value.put(key, ""+value);
        } catch (JSONException e) {
            LogUtils.e(TAG,"",e);
        }
    }

    public void put(String key, boolean value){
        try {
            // Booleans are encoded as "1" or "0", not true or false.
            if(value)
                this.value.put(key, "1");
            else
                this.value.put(key, "0");
        } catch (JSONException e) {
            LogUtils.e(TAG,"",e);
        }
    }

    public void put(String key, long value){
        try {
            this.value.put(key, ""+value);
        } catch (JSONException e) {
            LogUtils.e(TAG,"",e);
        }
    }

    public String serialize() {
        return value.toString();
    }
}
