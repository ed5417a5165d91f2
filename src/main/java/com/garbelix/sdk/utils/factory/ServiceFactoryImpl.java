package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;

/**
 * Default service factory; each call makes a new client for whole URLs, with no shared state.
 */
public class ServiceFactoryImpl implements IServiceFactory {
	/**
	 * Callers that want to reuse a client must hold on to the returned instance.
	 */
	@Override
	public ILegacyServiceClient createService() {
		return new LegacyServiceClient();
	}
}
