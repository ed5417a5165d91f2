/*
 * Callback that is handed a ServiceCallResponse for a service request.
 */
package com.syvitia.sdk.service.request.prefixe;

/**
 * HTTP请求回调
 */
public interface ServiceCallResponseListener {

    void onReponse(ServiceCallResponse response);

}
