/*
 * Writes request and response details to the log under the _HTTP_ tag as they pass through the
 * HTTP interceptor chain. Failed responses are logged at error level, and successful ones at debug
 * and info level. Exceptions are logged with their error code and throwable. Each method catches
 * its own exceptions, so a problem inside logging, such as a null URL or null headers, is only
 * logged under the class tag and does not propagate into the request flow.
 */
package com.syvitia.sdk.service.interceptors;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

public class HTTPLogInterceptor implements HTTPInterceptor {

    private static final String TAG = "HTTPLogInterceptor";

    /**
     * Tag for the traffic lines themselves. TAG is used only for exceptions raised inside the
     * logging code.
     */
    private static final String TAG_HTTP = "_HTTP_";

    @Override
    public void interceptRequest(HTTPRequest request) {
        try {
            LogUtils.d(TAG_HTTP, "----------->");
            LogUtils.d(TAG_HTTP, "Request URL:"+request.getUrl().toString());
            LogUtils.d(TAG_HTTP, "Method:"+request.getMethod());
            LogUtils.d(TAG_HTTP, "Headers:"+request.getHeaders().toString());
            // Only string bodies have their content printed. Other body types log just their
            // content type.
            if (request.getBody() != null) {
                if (request.getBody() instanceof HTTPRequestStringBody) {
                    LogUtils.d(TAG_HTTP, "Request Body:"+((HTTPRequestStringBody) request.getBody()).getContent());
                }
                LogUtils.d(TAG_HTTP, "Request ContentType:"+request.getBody().getContentType());
            }
        } catch(Exception e) {
            LogUtils.e(TAG, "", e);
        }
        
    }
    
    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        try {
            // isSuccess decides the level. A failed response is logged in full at error level, so
            // it still appears when debug and info output is filtered out.
            if (!response.isSuccess()) {
            	LogUtils.e(TAG_HTTP, "<-----------");
            	LogUtils.e(TAG_HTTP, "Response from URL:"+request.getUrl().toString());
            	LogUtils.e(TAG_HTTP, "Response Code:"+response.getCode());
                LogUtils.e(TAG_HTTP, "Response Headers:"+response.getHeaders().toString());
                if (response.getBody() != null) {
                	LogUtils.e(TAG_HTTP, "Response ContentType:"+response.getBody().getContentType());
                    LogUtils.e(TAG_HTTP, "Response Body:"+response.getBody().getString());
                }    
            } else {
            	LogUtils.d(TAG_HTTP, "<-----------");
            	LogUtils.i(TAG_HTTP, "Response from URL:"+request.getUrl().toString());
            	LogUtils.i(TAG_HTTP, "Response Code:"+response.getCode());
                LogUtils.d(TAG_HTTP, "Response Headers:"+response.getHeaders().toString());
                if (response.getBody() != null) {
                	LogUtils.d(TAG_HTTP, "Response ContentType:"+response.getBody().getContentType());
                    LogUtils.d(TAG_HTTP, "Response Body:"+response.getBody().getString());
                }    
            }
            
        } catch(Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {
    	try {
        	// The throwable is passed separately so the logger can print its stack trace. A null
        	// result from getError throws here and is handled by the catch below.
        	LogUtils.e(TAG_HTTP, "URL:"+request.getUrl().toString()+" ERROR Code:"+ e.getError().getCode(), e.getThrowable());
        } catch(Exception e2) {
            LogUtils.e(TAG, "", e2);
        }
    }
}
