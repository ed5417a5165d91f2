package com.syvitia.sdk.service.request.cgi.builder;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;

/**
 * Builder of PMS request.
 */
public class IGGServiceRequestPMSBuilder extends IGGServiceRequest.Builder {

	/**
	 * Construct a PMS request builder instance.
	 *
	 * @param api The absolute api path.
	 */
	public IGGServiceRequestPMSBuilder(String api) {
		super();
		// The URL builder is looked up at construction time with the PMS rule type, so the prefix
		// rules in effect at that moment apply.
		serviceURLBuilder = ModulesManager.serviceURLBuilderManager()
				.getServiceURLBuilder(ModulesManager.getContext(), IGGRuleType.PMS, api);
	}
}
