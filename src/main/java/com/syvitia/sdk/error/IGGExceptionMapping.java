/*
 * Turns a base IGGException into a new one whose code is one of five caller-supplied category
 * codes, picked by the base code's integer value, then attaches the base exception as its
 * underlying exception and logs the chain. Subclasses can override otherExceptionProcess to supply
 * the exception for codes outside the listed cases.
 */
package com.syvitia.sdk.error;

public class IGGExceptionMapping {

    // 未知错误
    private String unknowCode;

    // 系统网络错误(3000,4000,7000,5002)
    private String systemNetworkCode;

    // 业务相关错误(8000)
    private String businessCode;

    // 远程服务端业务(5000,6000)
    private String remoteServiceCode;

    // 远程服务端业务数据问题(5001)
    private String remoteDataCode;

    /**
     * Argument order differs from field order: remoteServiceCode comes third and businessCode
     * fourth.
     */
    public IGGExceptionMapping(String unknowCode, String systemNetworkCode, String remoteServiceCode, String businessCode, String remoteDataCode) {
        this.unknowCode = unknowCode;
        this.systemNetworkCode = systemNetworkCode;
        this.remoteServiceCode = remoteServiceCode;
        this.businessCode = businessCode;
        this.remoteDataCode = remoteDataCode;
    }

    public IGGException generate(IGGException underlyingException) {

        // getCodeInteger logs the base chain here and printReadableUniqueCode below logs it again
        // under the new code, so each call logs the base links twice.
        int codeInteger = underlyingException.getCodeInteger();
        IGGException e;
        switch (codeInteger) {
            case UnderlyingErrorCode.ServiceErrorCode.INVALID_REQUEST_URL: // 无效的网络请求地址
            case UnderlyingErrorCode.ServiceErrorCode.SYSTEM_NETWORK_ERROR: // 网络问题
            case UnderlyingErrorCode.ServiceErrorCode.LOCAL_DATA_INVALID_ERROR: // 本地数据(无效/不足)
                e = IGGException.exception(systemNetworkCode);
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_DATA_EMPTY_ERROR: // 远程服务端返回数据为空
                e = IGGException.exception(remoteServiceCode);
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_SERVICE_ERROR: // 远程服务端相关问题
                e = IGGException.exception(remoteServiceCode);
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_DATA_FORMAT_ERROR: // 远程服务端返回数据格式错误
                e = IGGException.exception(remoteDataCode);
                break;
            case UnderlyingErrorCode.ServiceErrorCode.BUSINESS_ERROR: // 业务相关问题(sdk内部)
                e = IGGException.exception(businessCode);
                break;
            case UnderlyingErrorCode.ServiceErrorCode.ILLEGAL_REQUEST_PARAM_ERROR: // 非法请求参数
                e = IGGException.exception(systemNetworkCode);
                break;
            // Reached for -1 and every unlisted code, including 0 from an unparseable code; a
            // non-null result from otherExceptionProcess replaces the unknowCode exception, and
            // its underlying link is then overwritten with the base exception below.
            case UnderlyingErrorCode.ServiceErrorCode.UNKONW_ERROR: // 未知错误
            default:
                e = IGGException.exception(unknowCode);
            {
                final IGGException oe = otherExceptionProcess(codeInteger);
                if (oe != null) {
                    e = oe;
                }
            }
            break;
        }
        e.underlyingException(underlyingException);
        e.printReadableUniqueCode();

        return e;
    }

    public IGGException otherExceptionProcess(final int code) {
        return null;
    }

}
