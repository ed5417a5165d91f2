package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;

/**
 * Service factory interface.
 */
public interface IServiceFactory {

	/**
	 * Get an {@link ILegacyServiceClient} instance.
	 * @return
	 */
	public ILegacyServiceClient createService();

	/**
	 * Get an {@link ICGIService} instance.
	 * @return
	 */
	public ICGIService createCGIService();
}
