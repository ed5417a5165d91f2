/*
 * Builds the message that native code sends back to a web page through the JavaScript bridge. A
 * responser gets a handler name, either directly or from a caller's response handler. The put and
 * set methods fill one shared parameter JSONObject. toJs wraps the handler, the parameter and an
 * optional responseHandler in one JSON object, URL-encodes it as UTF-8 and Base64-encodes the
 * result without line breaks. It then embeds that in a javascript: URL that calls
 * GPCJavaScriptBridge_NativeToJS.
 */
package com.garbelix.sdk.utils.common.webview.core.bean;

import android.text.TextUtils;
import android.util.Base64;

import com.garbelix.util.LogUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCJavaScriptResponser {
    private static final String TAG = "GPCJavaScriptResponser";

    /**
     * Starts as an empty object, so the put methods work without setup. setParameter can replace
     * it, and with null toJs leaves out the parameter key.
     */
    private JSONObject parameter = new JSONObject();
    private String handler;
    private String responseHandler;

    public GPCJavaScriptResponser(String handler) {
        this.handler = handler;
    }

    /**
     * Uses the caller's response handler as this message's handler, so the reply goes to the
     * callback the caller named. responseHandler stays null here.
     */
    public GPCJavaScriptResponser(GPCJavaScriptCaller caller) {
        this.handler = caller.getResponseHandler();
    }

    public GPCJavaScriptResponser(String handler, String responseHandler) {
        this.handler = handler;
        this.responseHandler = responseHandler;
    }

    public String getHandler() {
        return handler;
    }

    public JSONObject getParameter() {
        return parameter;
    }

    public String getResponseHandler() {
        return responseHandler;
    }

    /**
     * Both data overloads write the key "data", so a later call replaces the earlier value. A
     * JSONException is logged and the value is dropped instead of thrown.
     */
    public void putDataParameter(JSONArray data) {
        try {
            parameter.put("data", data);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putDataParameter(JSONObject data) {
        try {
            parameter.put("data", data);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, JSONArray array) {
        try {
            parameter.put(key, array);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, JSONObject json) {
        try {
            parameter.put(key, json);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, String value) {
        try {
            parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, int value) {
        try {
            parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, long value) {
        try {
            parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public void putParameter(String key, boolean value) {
        try {
            parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * org.json stores this as a double and throws JSONException for NaN or infinite values, which
     * is logged here, so such a key is simply absent.
     */
    public void putParameter(String key, float value) {
        try {
            parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Delegates with an empty underlying code, so no underlyingErrorCode key is written.
     */
    public GPCJavaScriptResponser setFailedParameter(String errorCode, String errorMsg) {
        return setFailedParameter(errorCode, "", errorMsg);
    }

    public GPCJavaScriptResponser setFailedParameter(String errorCode,
                                                     String underlyingErrorCode, String errorMsg) {
        try {
            JSONObject json = new JSONObject();
            // An empty or null code becomes 999, and any other code must parse as an int: "100404"
            // gives 100404. "abc" throws NumberFormatException, and the catch below then skips the
            // put, so no error entry is added.
            json.put("code",
                    TextUtils.isEmpty(errorCode) ? 999 : Integer.parseInt(errorCode));
            json.put("message", errorMsg);
            if (!TextUtils.isEmpty(underlyingErrorCode)) {
                json.put("underlyingErrorCode", Integer.parseInt(underlyingErrorCode));
            }
            parameter.put("error", json);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setParameter(JSONObject parameter) {
        this.parameter = parameter;
    }

    public void setResponseHandler(String responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Writes code 0 under the same "error" key as failures, so success and failure replace each
     * other and the page reads both from one place.
     */
    public GPCJavaScriptResponser setSuccessParameter() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("message", "success");
            parameter.put("error", json);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    /**
     * org.json drops a key whose value is null, so a null message leaves an error object holding
     * only the code.
     */
    public GPCJavaScriptResponser setSuccessParameter(String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("message", message);
            parameter.put("error", json);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return this;
    }

    public String toJs() {
        try {
            JSONObject json = new JSONObject();
            json.put("handler", handler);
            if (this.parameter != null) {
                json.put("parameter", this.parameter);
            }
            // Added only when non-empty, so responses built from a caller omit the key.
            if (!TextUtils.isEmpty(responseHandler)) {
                json.put("responseHandler", responseHandler);
            }

            String rawInfo = json.toString();
            LogUtils.d(TAG, "NativeToJS:" + rawInfo);
            // URL encoding first and Base64 second give an ASCII payload. NO_WRAP keeps it on one
            // line, and the Base64 alphabet has no single quote, so the value cannot close the
            // quoted JavaScript argument early.
            String urlEncodeInfo = URLEncoder.encode(rawInfo, "UTF-8");
            LogUtils.d(TAG, "NativeToJS UrlEncode:" + urlEncodeInfo);
            String base64Info = Base64.encodeToString(urlEncodeInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // A fixed locale keeps the formatting independent of the device locale.
            return String.format(Locale.US, "javascript:GPCJavaScriptBridge_NativeToJS('%s')", base64Info);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            // Any failure returns an empty string, not null, so callers should test for "".
            return "";
        }
    }
}
