/*
 * Base for HTTP services built on one HTTPClient. The constructor registers an interceptor on that
 * client; in interceptRequest it asks the current APIGatewayHeadersBuilder for headers and merges
 * them into the request. Because the field is read on each request, the builder can be set or
 * replaced at any time after construction. Adding and removing interceptors goes straight to the
 * client.
 */
package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

import java.util.Map;

public abstract class BaseHTTPService implements HTTPService{
    protected HTTPClient restAPIClient;
    protected APIGatewayHeadersBuilder headersBuilder;

    /**
     * Only the request hook does any work; exceptions and responses pass through untouched.
     */
    private HTTPInterceptor authHeadersInterceptor = new HTTPInterceptor() {
        @Override
        public void interceptRequest(HTTPRequest request) {
            if (headersBuilder == null)
                return;

            Map<String, String> authHeaders = headersBuilder.build(request);
            // Builder headers overwrite request headers with the same key, and a null map from the
            // builder is ignored by addHeaders.
            request.getHeaders().addHeaders(authHeaders);
        }

        @Override
        public void interceptException(HTTPRequest request, HTTPRequest srcRequest, HTTPException exception) {

        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPRequest srcRequest, HTTPResponse response) {

        }
    };

    public BaseHTTPService(HTTPClient restAPIClient){
        this.restAPIClient = restAPIClient;
        // initInterceptor is overridable and runs during construction, before subclass fields are
        // assigned, so an override must not rely on them; with a null client nothing is
        // registered.
        initInterceptor();
    }

    protected void initInterceptor() {
        if(this.restAPIClient != null){
            this.restAPIClient.addHTTPInterceptor(authHeadersInterceptor);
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
        // These need a non-null client.
        this.restAPIClient.addHTTPInterceptor(interceptor);
    }

    @Override
    public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        this.restAPIClient.removeHTTPInterceptor(interceptor);
    }


}
