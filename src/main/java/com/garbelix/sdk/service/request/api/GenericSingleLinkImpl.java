/*
 * Single-base-URL HTTP service whose create factory makes a new HTTPClient from the HTTP factory
 * and installs the given headers builder, so each request on it carries the headers that builder
 * produces.
 */
package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.utils.factory.Factory;

/**
 * 通用的基于一个domain的httpservice
 *
 */
public class GenericSingleLinkImpl extends SingleLinkImpl {

    private static final String TAG = "GenericClientImpl";

    public GenericSingleLinkImpl(String baseURL, HTTPClient restAPIClient) {
        super(baseURL, restAPIClient);
    }

    public static GenericSingleLinkImpl create(String baseURL, APIGatewayHeadersBuilder headersBuilder){
        HTTPClient restAPIClient = Factory.httpFactory().createHTTPClient();
        GenericSingleLinkImpl connectAPIGateway = new GenericSingleLinkImpl(baseURL, restAPIClient);
        // Setting the builder after construction still works because the auth interceptor reads it
        // on every request; a null builder adds no headers.
        connectAPIGateway.setHeadersBuilder(headersBuilder);
        return connectAPIGateway;
    }

}
