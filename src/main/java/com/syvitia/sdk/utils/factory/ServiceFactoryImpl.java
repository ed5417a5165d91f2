/*
 * Default IServiceFactory: each method constructs a new client on each call, with nothing cached
 * or shared.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.request.cgi.CGIService;
import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;

public class ServiceFactoryImpl implements IServiceFactory {
	@Override
	public ILegacyServiceClient createService() {
		return new LegacyServiceClient();
	}

	@Override
	public ICGIService createCGIService() {
		return new CGIService();
	}
}
