/*
 * Single-method callback that receives an EventHubClient when notified.
 */
package com.syvitia.sdk.eventcollection.internal.client

interface  OnEventHubClientChanged{
    fun onChanged( client: EventHubClient);
}
