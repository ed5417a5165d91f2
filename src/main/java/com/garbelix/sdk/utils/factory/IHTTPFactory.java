package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.network.http.HTTPClient;

/**
 * HTTP client factory interface.
 */
public interface IHTTPFactory {
	/**
	 * Get an {@link HTTPClient} instance.
	 */
	public HTTPClient createHTTPClient();
}
