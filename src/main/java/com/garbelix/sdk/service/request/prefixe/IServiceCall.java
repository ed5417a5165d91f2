/*
 * Contract for sending a GPCServiceRequest; the implementations here answer through its finish
 * listener.
 */
package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

public interface IServiceCall {

	public void call(GPCServiceRequest request);
}
