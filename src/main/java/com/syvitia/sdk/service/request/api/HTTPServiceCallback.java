/*
 * Marks HTTPCallback listeners passed to HTTPService; it adds nothing.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPCallback;

public interface HTTPServiceCallback extends HTTPCallback {
}
