package com.garbelix.operations.helper;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * The backend's common answer: {"error":{"code":0,"message":"..."},"data":{...}}. Code 0 is
 * success; a body that is not JSON counts as error code -1.
 */
public class GeneralResponse {

    private static final String TAG = "GeneralResponse";

    /**
     * Starts at code -1, so a body without an "error" object is never a success.
     */
    private final Error error = new Error();
    private String data;

    public static GeneralResponse generator(String body) {
        GeneralResponse response = new GeneralResponse();
        try {
            JSONObject json = new JSONObject(body);
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                // An "error" object without "code" also gives -1.
                response.error.code = error.optInt("code", -1);
                response.error.message = error.optString("message");
            }
            // An object or array comes back as its JSON text, a string as itself; missing or JSON
            // null gives null.
            response.data = json.has("data") && !json.isNull("data") ? json.get("data").toString() : null;
        } catch (Exception e) {
            LogUtils.e(TAG, "not a general response: " + body, e);
            response.error.code = -1;
            // String.valueOf keeps a null exception message from becoming a null field.
            response.error.message = String.valueOf(e.getMessage());
        }
        return response;
    }

    public boolean isSuccess() {
        // Only code 0 succeeds; every parse failure is -1.
        return error.code == 0;
    }

    /**
     * The "data" value as JSON text, or null.
     */
    public String getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * The business error as an exception carrying the backend's code.
     */
    public GPCException createException() {
        // The code goes in as text, e.g. 1001 becomes "1001".
        return GPCException.exception(String.valueOf(error.code), error.message);
    }

    public static class Error {
        private int code = -1;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
