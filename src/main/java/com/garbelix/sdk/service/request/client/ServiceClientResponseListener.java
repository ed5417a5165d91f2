package com.garbelix.sdk.service.request.client;

/**
 * One of these methods is called per request: success, business error code, or failure status;
 * the IGG tree's listener.
 */
public interface ServiceClientResponseListener extends com.syvitia.sdk.service.request.client.ServiceClientResponseListener {
}
