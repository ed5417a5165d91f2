/*
 * Callback receiving loaded push message type names or the loading failure.
 */
package com.syvitia.sdk.push.service;

import com.syvitia.sdk.error.IGGException;

public interface MessageTypesListener {

    public void onMessageTypesLoadFinished(IGGException exception, String[] messageTypes);

}
