/*
 * Holds a service call outcome, made up of an HTTP-level status plus a business code and message.
 * isOccurred counts any requestError other than 200 as an error.
 */
package com.syvitia.sdk.service.request.prefixe;

public class ServiceCallError {

    /** 请求错误码。*/
    public int requestError;
    /** 业务错误码。*/
    public int businessErrorCode;
    /** 业务错误信息。*/
    public String businessErrorMsg;

    public ServiceCallError(int requestError, int businessErrorCode, String businessErrorMsg) {
        this.requestError = requestError;
        this.businessErrorCode = businessErrorCode;
        this.businessErrorMsg = businessErrorMsg;
    }

    public boolean isOccurred() {
        return requestError != 200;
    }
}
