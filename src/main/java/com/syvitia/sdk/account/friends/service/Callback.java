/*
 * Receives the outcome of one friends request: a connection failure, an error code with an
 * optional JSON body, or success data.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;

import org.json.JSONObject;

public interface Callback {

    public void onConnectionError(HTTPException exception);

    public void onError(int code,JSONObject jsonObject);

    public void onSuccess(JSONObject data);
}
