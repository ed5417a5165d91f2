package com.syvitia.sdk.bean;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common envelope of the API gateway's replies:
 * {"error": {"code": 0, "message": "..."}, "data": ...}; code 0 means success.
 */
public class IGGGeneralResponse {

    private Error error;

    /** The "data" member as JSON text ("" when absent). */
    private String data;

    public static IGGGeneralResponse generator(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        IGGGeneralResponse response = new IGGGeneralResponse();
        // getJSONObject throws when "error" is absent, so such a reply fails to parse instead of
        // reading as success.
        JSONObject errorObject = jsonObject.getJSONObject("error");
        // The code is required and must be numeric; a missing message becomes "".
        response.error = new Error(errorObject.getInt("code"), errorObject.optString("message"));
        response.data = jsonObject.optString("data", "");
        return response;
    }

    public boolean isSuccess() {
        // error is null only on an instance not built by generator.
        return error != null && error.getCode() == 0;
    }

    public Error getError() {
        return error;
    }

    public String getData() {
        return data;
    }

    /**
     * The failure the server reported, as an exception whose code is the server's error code
     * (situation "20": remote service error).
     */
    public IGGException createException() {
        // For example, code 40001 becomes exception code "40001".
        return IGGException.exception(String.valueOf(error.getCode()), "20");
    }

    public static class Error {
        private final int code;
        private final String message;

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
}
