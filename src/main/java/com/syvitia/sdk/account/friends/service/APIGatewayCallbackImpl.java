/*
 * Adapts an HTTP service response to the friends Callback. A successful HTTP reply is parsed as
 * JSON, and its error.code decides the outcome: zero calls onSuccess with the data object, and
 * anything else calls onError with the code and the whole body. Any parsing failure becomes
 * onError(5001). An HTTP failure passes its status code to onError with no body, and a connection
 * failure is logged and forwarded. Each callback call is skipped when the callback is null.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.api.HTTPServiceCallback;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public class APIGatewayCallbackImpl implements HTTPServiceCallback {
    
    private static final String TAG = "APIGatewayCallbackImpl";
    
    private Callback callback;
    
    /**
     * Package-private, so it is created from within this package, as FriendsService does; the
     * callback may be null.
     */
    APIGatewayCallbackImpl(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(HTTPRequest httpRequest, HTTPResponse response) {
        
        if(response.isSuccess()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody().getString());
                // getJSONObject and getInt throw when "error" or "code" is missing, which lands in
                // the catch and is reported as 5001.
                int resultCode = jsonObject.getJSONObject("error").getInt("code");
                
                if(resultCode == 0) {
                    String data = jsonObject.getString("data");
                    
                    // Empty data (or an empty array) is reported as an empty object.
                    if(data == null || data.length() == 0 || "[]".equals(data)) {
                        if(null != callback) {
                            callback.onSuccess(new JSONObject());
                        }
                    } else {
                        // A data value that is not an object, such as a non-empty array, throws
                        // here and is also reported as 5001.
                        JSONObject jsonObj = jsonObject.getJSONObject("data");
                        if(null != callback) {
                            callback.onSuccess(jsonObj);
                        }
                    }
                    
                } else {

                    if(null != callback) {
                        // Passes the full response body so the receiver can read more than the
                        // code.
                        callback.onError(resultCode, jsonObject);
                    }
                }
            }
            catch (Exception e) {             
                LogUtils.e(TAG, "", e);
                
                if(null != callback) {
                    // 5001: data format error
                    callback.onError(5001, null);
                }
            } 
        }
        else {
            if(null != callback) {
                // Here the HTTP status code, not a body error.code, reaches onError, so both kinds
                // of failure share one int parameter.
                callback.onError(response.getCode(), null);
            }
        }
    }

    @Override
    public void onConnectionError(HTTPRequest httpRequest,
            HTTPException exception) {
        
        LogUtils.e(TAG, httpRequest.getUrl().toString() + " request error." + "error code:" + exception.getError().getCode(), exception.getThrowable());
        
        if(null != callback) {
            callback.onConnectionError(exception);
        }
    }

}
