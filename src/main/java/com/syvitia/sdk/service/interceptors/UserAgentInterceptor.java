/*
 * Sets User-Agent and Charset headers on every outgoing request. Responses and exceptions are
 * ignored.
 */
package com.syvitia.sdk.service.interceptors;

import com.syvitia.sdk.service.helper.IGGUserAgentGenerator;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

public class UserAgentInterceptor implements HTTPInterceptor {
    private static final String TAG = "UserAgentInterceptor";

    /**
     * One generator per interceptor instance, reused for each request.
     */
    private IGGUserAgentGenerator agentGenerator = new IGGUserAgentGenerator();

    @Override
    public void interceptRequest(HTTPRequest request) {
        String userAgent = this.agentGenerator.generate();
        // An empty agent string adds no User-Agent header, while Charset is always added as UTF-8.
        if (!"".equals(userAgent)) {
            request.getHeaders().addHeader("User-Agent", userAgent);
        }

        request.getHeaders().addHeader("Charset", "UTF-8");
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {

    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {

    }

}
