/*
 * Callback carrying the transport error and raw JSON reply.
 */
package com.syvitia.sdk.incident.service;

import com.syvitia.sdk.error.IGGException;

public interface OnCollectListener {
    public void onFinished(IGGException exception, String jsonResponseData);
}
