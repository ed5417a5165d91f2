/*
 * Single-method callback run when preparation ends, receiving an IGGException for the outcome.
 */
package com.syvitia.sdk.framework.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGOnPreparedDelegate {
	public void onPrepared(IGGException exception);
}
