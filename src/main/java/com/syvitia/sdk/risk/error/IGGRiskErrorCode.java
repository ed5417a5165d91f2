/*
 * Holds the string error codes that region risk checks report, one per failure kind: unknown,
 * network, remote service, business and remote data.
 */
package com.syvitia.sdk.risk.error;

public interface IGGRiskErrorCode {

    /** 未知错误 */
    String RISK_REGION_ERROR_FOR_UNKNOW  = "350101";
    /** 系统网络错误 */
    String RISK_REGION_ERROR_FOR_SYSTEM_NETWORK = "350102";
    /** 远程服务异常 */
    String RISK_REGION_ERROR_FOR_REMOTE_SERVICE = "350103";
    /** 业务错误 */
    String RISK_REGION_ERROR_FOR_BUSINESS = "350104";
    /** 服务端数据错误/数据解析错误 */
    String RISK_REGION_ERROR_FOR_REMOTE_DATA = "350105";

}
