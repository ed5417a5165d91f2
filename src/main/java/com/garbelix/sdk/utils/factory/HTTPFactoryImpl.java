/*
 * Default HTTP factory; each createHTTPClient call builds and returns a new HTTPClientImpl.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.HTTPClientImpl;

public class HTTPFactoryImpl implements IHTTPFactory {
	@Override
	public HTTPClient createHTTPClient() {
		return new HTTPClientImpl();
	}
}
