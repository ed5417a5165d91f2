/*
 * Contract for sending an incident and reporting the raw reply.
 */
package com.syvitia.sdk.incident.service;

import com.syvitia.sdk.incident.IGGIncident;

public interface IncidentService {

	public void collect(IGGIncident incident, OnCollectListener listener);
	
}
