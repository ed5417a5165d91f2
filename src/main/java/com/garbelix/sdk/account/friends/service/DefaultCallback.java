package com.garbelix.sdk.account.friends.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;

import org.json.JSONObject;

/**
 * Receives exactly one outcome for each friends request. Server and local codes are turned into
 * exceptions under the caller's own error codes: 5001 is a data format error, 5002 an illegal
 * parameter, anything else a business error.
 */
public abstract class DefaultCallback {

    /**
     * When called from FriendsService, data is never null: a missing "data" field arrives as an
     * empty object.
     */
    public abstract void onSuccess(JSONObject data);

    public abstract void onConnectionError(GPCException exception);

    public abstract void onError(GPCException exception);

    public abstract String getBusinessErrorCode();

    public abstract String getIllegalRequestParamErrorCode();

    public abstract String getDataFormatErrorCode();

    public abstract String getModelSystemNetworkErrorCode();

    /**
     * Every server or local code is wrapped under "20". Network failures use "32" instead.
     */
    public void onError(int code) {
        if (5001 == code) {
            onError(GPCExceptionUtils.instantiatedException(getDataFormatErrorCode(), "20", 5001));
        } else if (5002 == code) {
            onError(GPCExceptionUtils.instantiatedException(getIllegalRequestParamErrorCode(), "20", code));
        } else {
            onError(GPCExceptionUtils.instantiatedException(getBusinessErrorCode(), "20", code));
        }
    }

    public void onConnectionError(int networkCode) {
        // The transport's network code is kept as the inner code under "32".
        onConnectionError(GPCExceptionUtils.instantiatedException(getModelSystemNetworkErrorCode(), "32", networkCode));
    }
}
