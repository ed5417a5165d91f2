/*
 * Callback receiving a CGI request's error status, parsed JSON result and response text.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

public interface CGIRequestListener {
    void onCGIRequestFinished(IGGException error, JSONObject resultObject, String resultString);
}
