package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.request.general.ILegacyServiceClient;

/**
 * Service factory interface.
 */
public interface IServiceFactory {
	/**
	 * Get an {@link ILegacyServiceClient} instance.
	 */
	public ILegacyServiceClient createService();
}
