package com.syvitia.sdk.service.request.cgi.builder;

import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;

/**
 * Builder of api gateway request.
 */
public class IGGServiceRequestAGBuilder extends IGGServiceRequest.Builder {

	/**
	 * Construct a api gateway request builder instance.
	 *
	 * @param api The absolute api path.
	 */
	public IGGServiceRequestAGBuilder(String api) {
		super();
		// The path is used as given, so it must be the absolute gateway path rather than one
		// resolved by a URL builder.
		path = api;
	}
}
