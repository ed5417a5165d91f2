/*
 * Turns raw int results into IGGException objects. Subclasses supply the error code strings
 * through the abstract getters and receive only the IGGException overloads. Codes 5001 and 5002
 * map to the data-format and illegal-parameter codes, any other code maps to the business code,
 * and connection failures map to the system-network code.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.http.HTTPException;

import org.json.JSONObject;

public abstract class DefaultCallback implements Callback {

    public abstract void onConnectionError(IGGException iggException);

    public abstract void onError(IGGException iggException);

    public abstract String getBusinessErrorCode();

    public abstract String getIllegalRequestParamErrorCode();

    public abstract String getDataFormatErrorCode();

    public abstract String getModelSystemNetworkErrorCode();
    /**
     * The JSON body is dropped and only the int code is passed on; for example, server code 1234
     * builds an exception with getBusinessErrorCode().
     */
    @Override
    public void onError(int code, JSONObject jsonObject) {
        // 5001: data format error, 5002: illegal request parameter
        if(5001 == code) {
            onError(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001));
        }
        else if(5002 == code) {
            onError(IGGExceptionUtils.instantiatedIGGException(getIllegalRequestParamErrorCode(), "20", code));
        }
        else {
            onError(IGGExceptionUtils.instantiatedIGGException(getBusinessErrorCode(), "20", code));
        }
    }

    @Override
    public void onConnectionError(HTTPException exception) {
        onConnectionError(IGGExceptionUtils.instantiatedIGGException(getModelSystemNetworkErrorCode(), "32", exception.getError().getCode()));
    }
}
