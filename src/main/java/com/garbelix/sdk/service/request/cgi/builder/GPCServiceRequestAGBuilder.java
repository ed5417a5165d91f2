package com.garbelix.sdk.service.request.cgi.builder;

import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

/**
 * Builder of api gateway request.
 */
public class GPCServiceRequestAGBuilder extends GPCServiceRequest.Builder {

	/**
	 * Construct a api gateway request builder instance.
	 *
	 * @param api The absolute api path.
	 */
	public GPCServiceRequestAGBuilder(String api) {
		// No URL builder is set, so it stays null unless serviceURLBuilder() is called.
		super();
		// The path is used as given, so it must be the absolute gateway path rather than one
		// resolved by a URL builder.
		path = api;
	}
}
