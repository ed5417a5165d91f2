package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.network.http.HTTPClient;

/**
 * HTTP client factory interface.
 */
public interface IHTTPFactory {

	/**
	 * Get an {@link HTTPClient} instance.
	 * @return
	 */
	public HTTPClient createHTTPClient();
}
