package com.garbelix.sdk.bean;

import com.garbelix.sdk.error.GPCException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's answer envelope. generator reads {"error":{"code":0,"message":""},"data":...};
 * generatorV2 reads the flat form {"code":0,"message":"","data":...}. Code 0 is success.
 */
public class GPCGeneralResponse {

    private String raw;
    private Error error;
    private String data;

    public static class Error {
        private int code;
        private String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static GPCGeneralResponse generator(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONObject error = object.optJSONObject("error");
        GPCGeneralResponse response = create(json, object);
        if (error != null) {
            // A missing code reads as 0, so an error object without a code still counts as
            // success.
            response.error = new Error(error.optInt("code", 0), error.optString("message"));
        }
        return response;
    }

    public static GPCGeneralResponse generatorV2(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        GPCGeneralResponse response = create(json, object);
        // Here an error is always set. With no "code" member it defaults to 0, so the answer is a
        // failure only when the server sends a nonzero code.
        response.error = new Error(object.optInt("code", 0), object.optString("message"));
        return response;
    }

    private static GPCGeneralResponse create(String json, JSONObject object) {
        GPCGeneralResponse response = new GPCGeneralResponse();
        response.raw = json;
        Object data = object.opt("data");
        // Absent data and JSON null both become "", never null. An object or array keeps its JSON
        // text, and a scalar keeps its toString form.
        response.data = (data == null || data == JSONObject.NULL) ? "" : data.toString();
        return response;
    }

    /**
     * A missing error object counts as success.
     */
    public boolean isSuccess() {
        return error == null || error.code == 0;
    }

    /**
     * The data member as JSON text (object or array); "" when absent.
     */
    public String getData() {
        return data;
    }

    public String getRaw() {
        return raw;
    }

    /**
     * Null when the answer had no error object.
     */
    public Error getError() {
        return error;
    }

    /**
     * The server's error code as an exception, its message as the suggestion.
     */
    public GPCException createException() {
        // Success gives the none exception rather than null.
        if (isSuccess()) {
            return GPCException.noneException();
        }
        return GPCException.exception(String.valueOf(error.code)).suggestion(error.message);
    }
}
