/*
 * Holds the HTTP client used by the service implementations and, when given a non-null client,
 * adds four interceptors to it in this order of calls: user agent, auth headers, logging, event
 * collection. The auth interceptor reads headersBuilder at each request, so a builder set after
 * construction still applies to later requests, and a null builder adds nothing. Interceptor add
 * and remove calls go straight to the client.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.interceptors.EventCollectionLogInterceptor;
import com.syvitia.sdk.service.interceptors.HTTPLogInterceptor;
import com.syvitia.sdk.service.interceptors.UserAgentInterceptor;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

import java.util.Map;

public abstract class BaseHTTPService implements HTTPService{
    protected HTTPClient restAPIClient;
    protected APIGatewayHeadersBuilder headersBuilder;

    /**
     * Anonymous so it can read this service's headersBuilder field at request time; only the
     * request hook does work, while exceptions and responses pass through untouched.
     */
    private HTTPInterceptor authHeadersInterceptor = new HTTPInterceptor() {
        @Override
        public void interceptRequest(HTTPRequest request) {
            if (headersBuilder == null)
                return;

            Map<String, String> authHeaders = headersBuilder.build(request);
            request.getHeaders().addHeaders(authHeaders);
        }

        @Override
        public void interceptException(HTTPRequest request, HTTPException exception) {

        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {

        }
    };

    public BaseHTTPService(HTTPClient restAPIClient){
        this.restAPIClient = restAPIClient;
        // initInterceptor is protected and called from here, so a subclass override runs before
        // that subclass's own constructor body and field assignments.
        initInterceptor();
    }

    protected void initInterceptor() {
        if(this.restAPIClient != null){
            this.restAPIClient.addHTTPInterceptor(new UserAgentInterceptor());
            this.restAPIClient.addHTTPInterceptor(authHeadersInterceptor);
            this.restAPIClient.addHTTPInterceptor(new HTTPLogInterceptor());
            this.restAPIClient.addHTTPInterceptor(new EventCollectionLogInterceptor());
        }
    }

    /**
     * Set the headers builder whose headers are added to every request.
     */
    public void setHeadersBuilder(APIGatewayHeadersBuilder authHeadersBuilder) {
        this.headersBuilder = authHeadersBuilder;
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        this.restAPIClient.addHTTPInterceptor(interceptor);
    }

    @Override
    public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        this.restAPIClient.removeHTTPInterceptor(interceptor);
    }


}
