package com.garbelix.sdk.service.request.api;

import android.content.Context;

import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;

/**
 * API gateway service that keeps the caller's HTTP retry strategy: a request asking for
 * IMMEDIATELY_ONCE is repeated once on the same host before the next host is tried. The base
 * class always switches HTTP retry off.
 */
public class APIGatewayMultiLinkImplRefactor extends APIGatewayMultiLinkImpl {

	public APIGatewayMultiLinkImplRefactor(Context context, HTTPClient client, GPCServiceURLBuilder urlBuilder, APIGatewayHTTPServiceCallback.Handler handler, APIGatewayConfig apiGatewayConfig) {
		super(context, client, urlBuilder, handler, apiGatewayConfig);
	}

	/**
	 * A missing config gets the default one of the base class (no retry).
	 */
	@Override
	protected HTTPRequestConfig generatorHTTPRequestConfig(HTTPRequestConfig requestConfig) {
		if (requestConfig == null) {
			return super.generatorHTTPRequestConfig(null);
		}
		// Returned as is, so shouldRetry keeps the caller's value and the caller's object is not
		// modified.
		return requestConfig;
	}
}
