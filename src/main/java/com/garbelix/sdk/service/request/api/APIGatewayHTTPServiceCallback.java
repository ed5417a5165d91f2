/*
 * Wraps a caller's callback for gateway requests, passing every response and connection error to
 * the wrapped callback first. For a 401 response it then checks whether the body is JSON with type
 * "api_gateway" and a code equal to HTTP_SIGNATURE_DATE_ERROR_CODE; only then is the Handler told
 * through onInvalidDate. Any other 401, or a body that fails to parse, ends the check and only
 * logs the error. With no wrapped callback, nothing is checked at all.
 */
package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * APIGateway回调
 */
public class APIGatewayHTTPServiceCallback implements HTTPServiceCallback {
    private static final String TAG = "APIGatewayHTTPCallback";
    private static final int HTTP_UNAUTHORIZED_CODE = 401;
    private static final long HTTP_SIGNATURE_DATE_ERROR_CODE = 80000001L;
    private static final String RESPONSE_BODY_TYP = "api_gateway";

    private HTTPServiceCallback original;
    private Handler handler;

    public APIGatewayHTTPServiceCallback(HTTPServiceCallback original, Handler handler) {
        this.original = original;
        this.handler = handler;
    }

    @Override
    public void onResponse(HTTPRequest request, HTTPResponse response) {
        // 请求成功处理
        if (original != null) {
            // The caller gets the response before the check, so it sees the 401 whatever the check
            // finds; an exception thrown here propagates and the check is skipped.
            original.onResponse(request, response);

            // 解析返回
            try {
                // http 401错误才需要判断
                if (response.getCode() != HTTP_UNAUTHORIZED_CODE) {
                    return;
                }
                // 返回内容为空
                if (response.getBody() == null) {
                    return;
                }
                String body = response.getBody().getString();
                LogUtils.e(TAG, "body:" + body);
                // 解析返回内容
                JSONObject jsonObject = new JSONObject(body);
                // isNull is true both for a missing key and for JSON null, so either case ends the
                // check without throwing.
                if (jsonObject.isNull("type")) {
                    return;
                }
                if (!RESPONSE_BODY_TYP.equals(jsonObject.getString("type"))) {
                    return;
                }
                if (jsonObject.isNull("code")) {
                    return;
                }
                // getLong also accepts a numeric string; a code that is not a number throws a
                // JSONException, which the catch below only logs.
                if (HTTP_SIGNATURE_DATE_ERROR_CODE != jsonObject.getLong("code")) {
                    return;
                }

                // 会走到这里说明认证错误
                if (handler != null) {
                    // 通知时间错错误重新认证
                    handler.onInvalidDate();
                }


            } catch (Exception e) {
                // Parse failures are only logged; the caller has already received the response, so
                // the failure is not passed on.
                LogUtils.e(TAG, "", e);
            }

        }
    }

    @Override
    public void onConnectionError(HTTPRequest request, HTTPException e) {
        // 请求出错处理
        if (original != null) {
            // Connection errors go through unchanged; the date check applies only to responses.
            original.onConnectionError(request, e);
        }
    }

    /**
     * Receives the date error found in a qualifying 401 response body.
     */
    public interface Handler {
        void onInvalidDate();
    }
}
