/*
 * Sends an incident and reports the outcome to the given OnCollectListener.
 */
package com.garbelix.sdk.incident.service;

import com.garbelix.sdk.incident.GPCIncident;

public interface IncidentService {

	public void collect(GPCIncident incident, OnCollectListener listener);
	
}
