/*
 * Callback type for service-level requests; it adds no methods to HTTPCallback.
 */
package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPCallback;

public interface HTTPServiceCallback extends HTTPCallback {
}
