/*
 * Adds signing headers to account requests whose path starts with /ums/member and reports
 * responses that flag a sign failure. interceptRequest copies x-gpc-sign and the identity headers
 * into instance fields. fraudSignStringV21 then adds a timestamp and config version, and when
 * anticheat is enabled it signs those values and adds the x-gpc-a to x-gpc-d flags and
 * x-gpc-sign-v2. The fields stay on the instance, so when interceptResponse finds
 * error.extra.collect_event equal to 1 in a body, the snapshot that create() logs is whichever
 * request was signed last.
 */
package com.garbelix.sdk.service.interceptors;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponseHeaders;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.cryptoconfig.CryptoConfigManager;
import com.garbelix.sdk.utils.cryptoconfig.CryptoV1;
import com.garbelix.sdk.utils.cryptoconfig.DeRegisterSignInfo;
import com.garbelix.sdk.utils.modules.ServerTimeModule;
import com.garbelix.util.LogUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号相关的 sign interceptor。
 */
public class HttpAccountSignInterceptor implements HTTPInterceptor {
    private static final String TAG = "HttpAccountSignInterceptor";
    /**
     * Fetched once in the constructor and passed to createCrypto on every signed request.
     */
    private GPCConfiguration configuration;

    /**
     * These fields hold the last signed request's header values and signing results, and create()
     * serialises them for the failure report.
     */
    private String traceId;

    private String configVer;
    private String gameId;
    private String apiVersion;
    private String udid;
    private String uiid;
    private String nonce;
    private String sign;

    private String aes;
    private String magnifySign;

    private String rsaSign;

    private String timestamp;

    private String aesTimestamp;
    private String aesTimestampMD5;

    /**
     * 以 path 开头的 url，都会添加签名头
     */
    public List<String> targets;

    public HttpAccountSignInterceptor() {
        targets = new ArrayList<>();
        //添加拦截路径
        targets.add("/ums/member");
        configuration = GPCConfigurationManager.sharedInstance().configuration();
    }

    /**
     * 添加签名版本2.1
     */
    private void fraudSignStringV21(HTTPRequest request, String uSign) {
        //获取Header头集合
        Map<String, String> headers = request.getHeaders().getHeaders();
        //根据配置创建加密对象
        CryptoV1 c = CryptoConfigManager.shareInstance().createCrypto(configuration);
        LogUtils.d(TAG, "--- EnableAnticheat：" + c.enableAnticheat());
        //获取当前服务器时间
        String time = "" + getServerTime();
        //获取加密版本号
        String version = c.getVersionName();
        // The timestamp and config-ver headers are added whether or not anticheat is on;
        // config-ver is left out when the crypto returns an empty version name.
        headers.put("x-gpc-timestamp", time);
        this.timestamp = time;
        if (!TextUtils.isEmpty(version)) {
            headers.put("x-gpc-config-ver", version);
            this.configVer = version;
        }
        //开启了反作弊
        if (c.enableAnticheat()) {
            //开始签名
            DeRegisterSignInfo signInfo = c.sign(time, querysForSign(uSign, version));
            // The signing input is the original sign, stored under "u", plus the identity fields
            // captured in interceptRequest; the results are also kept for create().
            this.aes = signInfo.aesValue;
            this.aesTimestamp = signInfo.aesTimestampValue;
            this.aesTimestampMD5 = signInfo.aesTimestampMD5Value;
            this.magnifySign = signInfo.signValue;
            this.rsaSign = signInfo.RSAValue;
            // Each of x-gpc-a, b and c is "0" when its signInfo boolean is true and "1" otherwise;
            // x-gpc-d uses the opposite mapping and is "1" when isErrorForConfigLen() is true.
            headers.put("x-gpc-a", signInfo.parsingConfiguration ? "0" : "1");
            headers.put("x-gpc-b", signInfo.AES ? "0" : "1");
            headers.put("x-gpc-c", signInfo.RSA ? "0" : "1");
            headers.put("x-gpc-d", c.isErrorForConfigLen() ? "1" : "0");
            headers.put("x-gpc-sign-v2", signInfo.sign);
        }
    }


    /**
     * Falls back to device time both when the server clock is not synchronised and when querying
     * it throws, so a timestamp is returned in every case.
     */
    private long getServerTime() {
        try {
            if (ServerTimeModule.sharedInstance().isSynchronizedServerTime()) {
                long time = ServerTimeModule.sharedInstance().getSeverTimestamp();
                LogUtils.d(TAG, "severTimestamp:" + time);
                return time;
            } else {
                LogUtils.d(TAG, "without Async Server Time");
                return System.currentTimeMillis();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return System.currentTimeMillis();
    }

    /**
     * The keys follow the request header names except "u", which carries the original x-gpc-sign
     * value; fields that were never captured go in as null values.
     */
    private Map<String, String> querysForSign(String uKey, String version) {
        Map<String, String> map = new HashMap<>();
        map.put("u", uKey);
        map.put("x-gpc-udid", udid);
        map.put("x-gpc-uiid", uiid);
        map.put("x-gpc-game-id", gameId);
        map.put("x-gpc-nonce", nonce);
        map.put("x-gpc-ver", apiVersion);
        map.put("x-gpc-config-ver", version);
        return map;
    }


    /**
     * org.json's put with a null value removes the key, so fields that were never set are simply
     * absent from the report.
     */
    public JSONObject create() {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("trace-id", traceId);
            tmp.put("sign", sign);
            tmp.put("config-ver", configVer);
            tmp.put("game-id", gameId);
            tmp.put("ver", apiVersion);
            tmp.put("udid", udid);
            tmp.put("uiid", uiid);
            tmp.put("nonce",nonce);
            tmp.put("aes", aes);
            tmp.put("timestamp", timestamp);
            tmp.put("aes-timestamp", aesTimestamp);
            tmp.put("aes-timestamp-md5", aesTimestampMD5);
            tmp.put("magnify-sign", magnifySign);
            tmp.put("rsa-sign", rsaSign);
        } catch (Exception e) {
            LogUtils.e(TAG, "create(traceId)", e);
        }
        return tmp;
    }

    @Override
    public int priority() {
        return -100;
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        URL url = request.getUrl();
        for (String p : targets) {
            if (!TextUtils.isEmpty(url.getPath()) && url.getPath().startsWith(p)) {
                // sign is assigned before the empty check, so a matching request without
                // x-gpc-sign clears it while the other fields keep the previous request's values.
                sign = request.getHeaders().get("x-gpc-sign");
                if (!TextUtils.isEmpty(sign)) {
                    traceId = request.getHeaders().get("x-gpc-trace-id");
                    uiid = request.getHeaders().get("x-gpc-uiid");
                    udid = request.getHeaders().get("x-gpc-udid");
                    nonce = request.getHeaders().get("x-gpc-nonce");
                    gameId = request.getHeaders().get("x-gpc-game-id");
                    apiVersion = request.getHeaders().get("x-gpc-ver");
                    fraudSignStringV21(request, sign);
                }
                // Stops at the first matching prefix whether or not the request carried a sign.
                break;
            }
        }
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPRequest srcRequest, HTTPResponse response) {
        if (response == null) return;
        HTTPResponseHeaders headers = response.getHeaders();
        HTTPResponseBody body = response.getBody();
        // Only the body is inspected; the header check just returns early when the response has no
        // headers.
        if (headers == null || body == null) {
            return;
        }
        try {
            // An exception while reading the body is logged and no report is sent.
            String respBody = body.getString();
            if(isSignFail(respBody)){
                SDKEventHelper.Companion.logCryptoFlashback(create());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "interceptResponse", e);
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPRequest originRequest, HTTPException error) {

    }

    /**
     * For example, {"error":{"extra":{"collect_event":1}}} returns true. A missing or null key at
     * any level, any other number, or text that is not valid JSON returns false, and parse errors
     * are logged.
     */
    public boolean isSignFail(String respBody) {
        try {
            //响应体 error.extra.collect_event 为 1 时视为签名失败
            JSONObject jObj = new JSONObject(respBody);
            if(!jObj.isNull("error")){
                JSONObject jError = jObj.getJSONObject("error");
                if(!jError.isNull("extra")){
                    JSONObject jExtra = jError.getJSONObject("extra");
                    if(!jExtra.isNull("collect_event") && jExtra.getInt("collect_event") == 1){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isSignFail", e);
        }
        return false;
    }
}
