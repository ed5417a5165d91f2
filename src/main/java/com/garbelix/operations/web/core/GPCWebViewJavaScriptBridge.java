/*
 * Connects one WebView to the native handlers held in a GPCJavaScriptCore. JavaScript calls
 * GPCJavaScriptBridge_JSToNative with a Base64 string whose bytes are URL-encoded JSON. That JSON
 * becomes a GPCJavaScriptCaller and is dispatched to the core, whose callback hands each
 * GPCJavaScriptResponser to sendToJs. sendToJs evaluates the response's toJs script on the
 * WebView. onDestroy empties the core and nulls the WebView reference, after which every entry
 * point logs and returns without doing anything.
 */
package com.garbelix.operations.web.core;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.operations.web.core.api.GPCJavaScriptCore;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;
import com.garbelix.operations.web.core.impl.GPCJavaScriptCoreImpl;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GPCWebViewJavaScriptBridge {

    private static final String TAG = "GPCWebViewJavaScriptBridge";

    /**
     * Target handler for replies when an incoming payload cannot be decoded or dispatched;
     * JavaScript receives it with error code 100001.
     */
    private static final String BRIDGE_HANDLER_EXCEPTION_METHOD = "BridgeCore.JSCallNativeOnError";

    public static final String GPC_BRIDGE_V1 = "gpc_jsbridge_v1";

    /**
     * 核心的javascriptBridge
     */
    private final GPCJavaScriptCore javaScriptCore;

    /**
     * Not final because onDestroy sets it to null, so every method checks it before use.
     */
    WebView webView;

    public interface MetaTagValueCallback {
        void onReceivedValue(String[] value);
    }

    public GPCWebViewJavaScriptBridge(WebView webView) {
        this.webView = webView;
        // Each bridge instance creates its own core, so handler registrations belong to this
        // WebView only.
        this.javaScriptCore = new GPCJavaScriptCoreImpl();
    }

    /**
     * root namespace of js file
     */
    public String getNameSpace(){
        return "gpc";
    }

    /**
     * js call native method.
     * @param encodedParam UrlEncode和base64的json字符串
     */
    @JavascriptInterface
    public void GPCJavaScriptBridge_JSToNative(final String encodedParam) {
        // After onDestroy, calls are dropped and JavaScript gets no reply at all, not even an
        // error.
        if(webView == null) {
            LogUtils.e(TAG, "GPCJavaScriptBridge_JSToNative webView is null");
            return;
        }

        // Decoding and dispatch are handed to ExcutorUtils.execute instead of running on the
        // thread WebView used to invoke this method.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d(TAG, "GPCJavaScriptBridge_JSToNative:" + encodedParam);

                    // 将base64和url编码过的字符串解码
                    String base64DecodeParam = new String(Base64.decode(encodedParam, Base64.NO_WRAP), StandardCharsets.UTF_8);
                    LogUtils.d(TAG, "decodeParam:" + base64DecodeParam);

                    // Decoding runs in the reverse order of toJs: Base64 first, then URL decoding.
                    // For example, {"handler":"a"} arrives URL-encoded as
                    // %7B%22handler%22%3A%22a%22%7D inside the Base64 text.
                    String urlDecodeParam = URLDecoder.decode(base64DecodeParam, "UTF-8");
                    LogUtils.d(TAG, "url decodeParam:" + urlDecodeParam);

                    JSONObject jsonObject = new JSONObject(urlDecodeParam);
                    GPCJavaScriptCaller jsCaller = new GPCJavaScriptCaller();
                    // "handler" is required; getString throws when it is missing, and the catch
                    // block below replies with 100001.
                    jsCaller.setHandler(jsonObject.getString("handler"));
                    LogUtils.d(TAG, "handler:" + jsCaller.getHandler());

                    // isNull covers both an absent key and a JSON null. getString turns a nested
                    // object back into text, so the parameter may be sent either as an object or
                    // as a JSON-encoded string. A value that is not an object throws when
                    // re-parsed.
                    if(!jsonObject.isNull("parameter")) {
                        jsCaller.setParameter(new JSONObject(jsonObject.getString("parameter")));
                        LogUtils.d(TAG, "parameter:" + jsCaller.getParameter().toString());
                    }

                    // responseHandler 是可选的
                    if(!jsonObject.isNull("responseHandler")) {
                        jsCaller.setResponseHandler(jsonObject.getString("responseHandler"));
                        LogUtils.d(TAG, "responseHandler:" + jsCaller.getResponseHandler());
                    }

                    // sendToJs does its own posting to the WebView, so handlers may invoke this
                    // callback from any thread.
                    GPCWebViewJavaScriptBridge.this.javaScriptCore.call(jsCaller, new GPCJavaScriptHandlerCallback() {
                        @Override
                        public void onResponse(GPCJavaScriptResponser response) {
                            GPCWebViewJavaScriptBridge.this.sendToJs(response);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "js_parse_data_error", e);
                    // The reply goes to the fixed error handler rather than to the caller's
                    // responseHandler, because parsing may have failed before that field was read.
                    GPCJavaScriptResponser exceptionResponse = new GPCJavaScriptResponser(BRIDGE_HANDLER_EXCEPTION_METHOD);
                    exceptionResponse.setFailedParameter("100001", e.getMessage());
                    GPCWebViewJavaScriptBridge.this.sendToJs(exceptionResponse);
                }
            }
        });
    }

    /**
     * call meta value that name and content value.
     * @param name meta name value
     */
    public void existMeta(String name, final MetaTagValueCallback callback) {
        // With no WebView the callback is never invoked.
        if(webView == null) {
            LogUtils.e(TAG, "existMeta webView is null");
            return;
        }

        // Single quotes in name are escaped so the value stays inside the script's string literal.
        // The script returns [name, content] for the first matching meta tag, or null when none
        // matches.
        String js = "(function() {"
                + "var metas = document.getElementsByTagName('meta');"
                + "for (var i = 0; i < metas.length; i++) {"
                + "    if (metas[i].getAttribute('name') === '" + name.replace("'", "\\'") + "') {"
                + "        return [metas[i].getAttribute('name'), metas[i].getAttribute('content')];"
                + "    }"
                + "}"
                + "return null;"
                + "})()";

        // evaluateJavascript delivers the script's result JSON-serialized, so an array arrives as
        // JSON array text and null arrives as the string "null".
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtils.d(TAG, "getMetaInfo: " + value);

                if(value == null || value.equals("null")) {
                    callback.onReceivedValue(null);
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(value);
                    callback.onReceivedValue(new String[] {
                            jsonArray.getString(0),
                            jsonArray.getString(1)
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "getMetaInfo: ", e);
                    callback.onReceivedValue(null);
                }
            }
        });

    }

    public GPCJavaScriptCore getJavaScriptCore() {
        return javaScriptCore;
    }

    /**
     * when webview onDestroy, invoke the method.
     */
    public void onDestroy() {
        // Registered bridges are cleared before the WebView is dropped. From then on, JavaScript
        // calls and sendToJs are ignored.
        this.javaScriptCore.removeAllJavaScriptBridge();
        webView = null;
    }

    /**
     * native call js
     */
    public void sendToJs(final GPCJavaScriptResponser data) {
        if(webView == null) {
            LogUtils.e(TAG, "sendToJs webView is null");
            return;
        }

        LogUtils.d(TAG, "sendToJs:" + data.getHandler());

        // toJs returns an empty string when serialization fails, and that string is still posted
        // for evaluation.
        final String js = data.toJs();
        LogUtils.d(TAG, "call js:" + js);

        // evaluateJavascript must run on the WebView's UI thread, so the call is posted there.
        // webView is checked again inside run because onDestroy may have executed between posting
        // and running.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if(webView == null) {
                    LogUtils.e(TAG, "sendToJs webView is null");
                    return;
                }

                // No result callback is needed. The script only hands the Base64 payload to
                // GPCJavaScriptBridge_NativeToJS.
                webView.evaluateJavascript(js, null);
            }
        });
    }

}
