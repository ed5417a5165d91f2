package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

/**
 * 错误工具
 */
public class IGGExceptionUtils {


    /**
     * 实例化一个
     *
     * @param code
     * @param message
     * @return
     */
    public static IGGException instantiatedIGGException(String code, String message) {
        // With no underlying value given, -1 is used, so the underlying exception always carries
        // the code "-1".
        return instantiatedIGGException(code, message, -1);
    }

    /**
     * 实例化一个
     *
     * @param code
     * @param message
     * @param underLying
     * @return
     */
    public static IGGException instantiatedIGGException(String code, String message, int underLying) {
        // The outer exception takes the caller's code and message; the int is only kept as the
        // code of a nested underlying exception.
        IGGException exception = IGGException.exception(code, message);
        exception.underlyingException(IGGException.exception("" + underLying));
        return exception;
    }

    /**
     * 实例化一个
     *
     * @param code
     * @param message
     * @param underLying
     * @return
     */
    public static IGGException instantiatedIGGException(String code, String message, String underLying) {
        // The string is parsed with parseIntSafety before delegating, so the result always goes
        // through the int overload.
        return instantiatedIGGException(code, message, com.syvitia.util.safelang.Integer.parseIntSafety(underLying));
    }
}
