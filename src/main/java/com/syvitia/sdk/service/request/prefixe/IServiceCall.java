/*
 * Single entry point for sending an IGGServiceRequest.
 */
package com.syvitia.sdk.service.request.prefixe;

import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;

public interface IServiceCall {

	public void call(IGGServiceRequest request);
}
