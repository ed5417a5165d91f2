package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.garbelix.sdk.service.request.api.BaseHTTPService;
import com.garbelix.sdk.service.request.api.MultiLinkImpl;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.ServiceFactoryModule;

/**
 * Sends a request to the hosts of its own URL builder (e.g. the UMS one of
 * GPCServiceRequestUMSBuilder), with the same gateway headers as the API gateway calls.
 */
@Deprecated
public class GPCSDKServiceCall implements IServiceCall {

    /**
     * A new HTTP client and service are built on every call. The request is then handed to
     * ServiceCallAGImpl, so results go through the same code mapping as gateway calls.
     */
    @Override
    public void call(GPCServiceRequest request) {
        // A null request returns before any client or service is created.
        if (request == null) {
            return;
        }
        // The hosts come from the request's own URL builder, not from the gateway configuration.
        BaseHTTPService service = new MultiLinkImpl(ModulesManager.getContext(), Factory.httpFactory().createHTTPClient(), request.getServiceURLBuilder());
        service.setHeadersBuilder(new APIGatewayDefaultHeadersBuilder(ModulesManager.serviceFactory().getApiGatewayConfig(), new ServiceFactoryModule.ModulesCompatProxy()));
        new ServiceCallAGImpl(service).call(request);
    }
}
