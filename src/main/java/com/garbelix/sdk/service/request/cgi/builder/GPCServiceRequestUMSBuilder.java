package com.garbelix.sdk.service.request.cgi.builder;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Builder of UMS request.
 */
public class GPCServiceRequestUMSBuilder extends GPCServiceRequest.Builder {

	/**
	 * Construct a UMS request builder instance.
	 *
	 * @param api The absolute api path.
	 */
	public GPCServiceRequestUMSBuilder(String api) {
		// The api string is used twice: as the key for choosing the URL builder, and as the path.
		// Calling path() later does not choose a new URL builder.
		super();
		// The URL builder is looked up at construction time with the UMS rule type, so the prefix
		// rules in effect at that moment apply.
		serviceURLBuilder = ModulesManager.serviceURLBuilderManager()
				.getServiceURLBuilder(GPCConfigurationManager.sharedInstance().configuration(), RuleType.UMS, api);
		// The call joins this path to the UMS host prefixes of the URL builder.
		path = api;
	}
}
