/*
 * Carries the result of a collect call: the error state and the JSON reply text.
 */
package com.garbelix.sdk.incident.service;

import com.garbelix.sdk.error.GPCException;

public interface OnCollectListener {
    public void onFinished(GPCException exception, String jsonResponseData);
}
