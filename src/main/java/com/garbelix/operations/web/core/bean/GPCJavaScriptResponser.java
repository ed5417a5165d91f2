/*
 * Builds the message that native code sends to JavaScript. The message holds the name of the
 * JavaScript handler to call, a parameter object that the put and status methods fill in, and an
 * optional responseHandler. Status is written under parameter.error as a code and message, with 0
 * meaning success. toJs serializes everything to JSON, URL-encodes it, Base64-encodes the result
 * and wraps it in a javascript: call to GPCJavaScriptBridge_NativeToJS. Every mutator catches and
 * logs its own exception, so a failed put leaves parameter as it was instead of throwing.
 */
package com.garbelix.operations.web.core.bean;

import android.text.TextUtils;
import android.util.Base64;

import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.util.LogUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来发送数据给js的bean
 */
public class GPCJavaScriptResponser {

    private static final String TAG = "GPCJavaScriptResponser";

    public GPCJavaScriptResponser(String handler) {
        this.handler = handler;
    }

    public GPCJavaScriptResponser(String handler, String responseHandler) {
        this.handler = handler;
        this.responseHandler = responseHandler;
    }

    /**
     * The reply targets the responseHandler that JavaScript named in its call, so it reaches the
     * function JavaScript registered for the answer. If the caller gave none, handler is null and
     * toJs leaves the "handler" key out, because org.json removes a key that is put with a null
     * value.
     */
    public GPCJavaScriptResponser(GPCJavaScriptCaller jsCaller) {
        this.handler = jsCaller.getResponseHandler();
    }

    private String handler;

    /**
     * Starts as an empty object so the put methods work without setup. setParameter can replace
     * it, including with null, which toJs then omits.
     */
    private JSONObject parameter = new JSONObject();

    private String responseHandler;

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
     * 往parameter的data中添加参数
     */
    public void putDataParameter(JSONObject jsonObject) {
        try {
            // Both data overloads write the same "data" key, so the later call replaces the
            // earlier one.
            this.parameter.put("data", jsonObject);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter的data中添加参数
     */
    public void putDataParameter(JSONArray jsonArray) {
        try {
            this.parameter.put("data", jsonArray);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter中添加参数
     */
    public void putParameter(String key, String value) {
        try {
            // Reusing a key overwrites the earlier value, and a null value removes the key.
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter中添加参数
     */
    public void putParameter(String key, int value) {
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter中添加参数
     */
    public void putParameter(String key, long value) {
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter中添加参数
     */
    public void putParameter(String key, boolean value) {
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter中添加参数
     */
    public void putParameter(String key, float value) {
        // The float is widened to double, so 0.1f is stored as 0.10000000149011612. NaN or
        // infinity makes put throw; the exception is logged and the key is not set.
        try {
            this.parameter.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter中添加参数
     */
    public void putParameter(String key, JSONObject jsonObject) {
        try {
            this.parameter.put(key, jsonObject);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 往parameter中添加参数
     */
    public void putParameter(String key, JSONArray jsonArray) {
        try {
            this.parameter.put(key, jsonArray);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 设置错误码和错误信息，做序列化返回,并返回对象本身
     */
    public GPCJavaScriptResponser setFailedParameter(String code, String message) {

        try {
            JSONObject error = new JSONObject();
            // A null or empty code becomes 999, and "100404" becomes 100404. A non-numeric code
            // throws NumberFormatException, which the broad catch absorbs, and then no error
            // object is written.
            error.put("code", TextUtils.isEmpty(code) ? 999 : Integer.parseInt(code));
            error.put("message", message);
            // Any earlier status is replaced. Returning this lets callers chain onto the
            // constructor.
            this.parameter.put("error", error);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }

        return this;
    }

    /**
     * 设置成功码和message，做序列化返回
     */
    public GPCJavaScriptResponser setSuccessParameter(String message) {

        try {
            JSONObject error = new JSONObject();
            error.put("code", 0);
            error.put("message", message);
            // Success uses the same "error" key as failure, with code 0, so JavaScript reads one
            // field for both outcomes.
            this.parameter.put("error", error);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }

        return this;
    }

    /**
     * 设置成功码和message，做序列化返回
     */
    public GPCJavaScriptResponser setSuccessParameter() {

        try {
            JSONObject error = new JSONObject();
            error.put("code", 0);
            error.put("message", "success");
            this.parameter.put("error", error);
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
     * GPCJavaScriptResponser（native call js）对象转js可以识别的JSON字符串
     */
    public String toJs() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("handler", handler);
            if(parameter != null){
                jsonObject.put("parameter", parameter);
            }
            // responseHandler is included only when it is non-empty, so JavaScript can treat its
            // absence as "no reply expected".
            if(!TextUtils.isEmpty(responseHandler)){
                jsonObject.put("responseHandler", responseHandler);
            }
            String jsonStr = jsonObject.toString();

            // native call js
            LogUtils.d(TAG, "NativeToJS:" + jsonStr);

            // base64(urlEncode(json))
            String encodeStr = URLEncoder.encode(jsonStr, "UTF-8");
            LogUtils.d(TAG, "NativeToJS UrlEncode:" + encodeStr);

            byte[] encoded = encodeStr.getBytes(StandardCharsets.UTF_8);
            String base64Str = Base64.encodeToString(encoded, Base64.NO_WRAP);

            // Locale.US keeps the format result independent of the device locale.
            return String.format(Locale.US,"javascript:GPCJavaScriptBridge_NativeToJS('%s')", base64Str);

        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            // An empty string is returned on failure instead of null.
            return "";
        }
    }

}
