/*
 * Gateway version of the multi-host HTTP service. On construction it adds a
 * HeaderIGXVerInterceptor to the shared client, and each request method wraps the caller's
 * callback in an APIGatewayHTTPServiceCallback bound to this service's Handler before handing off
 * to MultiLinkImpl. The base class builds the request, sends it to the first host prefix and falls
 * back to the next one on qualifying failures, so the wrapper only sees the final outcome. The
 * gateway config is only stored and returned.
 */
package com.garbelix.sdk.service.request.api;

import android.content.Context;

import com.garbelix.sdk.service.interceptors.HeaderIGXVerInterceptor;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;

import java.util.Map;

public class APIGatewayMultiLinkImpl extends MultiLinkImpl {
	private static final String TAG = "APIGatewayMultiLinkImpl";

	/**
	 * Shared by every wrapper this service creates; if it is null, the 401 check still runs but
	 * notifies no one.
	 */
	private APIGatewayHTTPServiceCallback.Handler handler;

	/**
	 * The gateway config the requests of this service are signed for; null before init finished.
	 */
	private APIGatewayConfig apiGatewayConfig;

	public APIGatewayMultiLinkImpl(Context context, HTTPClient client, GPCServiceURLBuilder urlBuilder, APIGatewayHTTPServiceCallback.Handler handler, APIGatewayConfig apiGatewayConfig) {
		super(context, client, urlBuilder);
		// Registered on the client passed in, after the auth-headers interceptor that the base
		// constructor has already added, so any other service using the same HTTPClient gets it
		// too.
		addHTTPInterceptor(new HeaderIGXVerInterceptor());
		this.handler = handler;
		this.apiGatewayConfig = apiGatewayConfig;
	}

	public APIGatewayConfig getApiGatewayConfig() {
		return apiGatewayConfig;
	}

	@Override
	public HTTPCall get(String linkName, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
		// Arguments keep their positions, so in the base class the first map becomes URL query
		// parameters and the second becomes request headers.
		return super.get(linkName, headers, params, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall get(String linkName, Map<String, String> headers, Map<String, String> params, boolean looping, HTTPServiceCallback callback) {
		// The boolean fills the base method's string-body flag: when true, MultiLinkImpl also
		// writes the first map as a string body and enables output on the GET.
		return super.get(linkName, headers, params, looping, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall get(String linkName, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
		// The config passes through generatorHTTPRequestConfig, which in MultiLinkImpl turns
		// HTTP-level retry off, because host fallback is handled in the callback instead.
		return super.get(linkName, headers, params, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall post(String linkName, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
		// In the base class the first map becomes request headers and the second is sent as a
		// string body, with the default no-retry config and no URL query.
		return super.post(linkName, headers, params, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall post(String linkName, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
		// Same path as the shorter overload, but using the caller's delegate and config.
		return super.post(linkName, headers, params, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall post(String linkName, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
		// The body is sent as given; the map becomes request headers and no URL query is added.
		return super.post(linkName, headers, body, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall post(String linkName, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
		// The first map becomes request headers and the second becomes the URL query, alongside
		// the given body.
		return super.post(linkName, headers, params, body, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall put(String linkName, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config, HTTPServiceCallback callback) {
		// In the base class the map becomes request headers, the URL gets no query, and
		// writeListener is handed to the request builder.
		return super.put(linkName, headers, body, delegate, writeListener, config, new APIGatewayHTTPServiceCallback(callback, handler));
	}

	@Override
	public HTTPCall post(String linkName, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config,
                         HTTPServiceCallback callback) {
		// Every POST overload of the base class ends up here via send, which builds the request
		// with the first map as headers and the second as URL query, then tries the host prefixes
		// in order.
		return super.post(linkName, headers, params, body, delegate, writeListener, config, new APIGatewayHTTPServiceCallback(callback, handler));
	}
}
