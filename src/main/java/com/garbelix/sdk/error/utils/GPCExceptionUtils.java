package com.garbelix.sdk.error.utils;

import com.garbelix.sdk.error.GPCException;

/**
 * 错误工具
 */
public class GPCExceptionUtils {

    /**
     * 实例化一个
     *
     * @param code
     * @param situation
     * @return
     */
    public static GPCException instantiatedException(String code, String situation) {
        // The default of -1 always attaches a cause, so getBaseErrorCode returns "-1" rather than
        // an empty string.
        return instantiatedException(code, situation, -1);
    }

    /**
     * 实例化一个
     *
     * @param code
     * @param situation
     * @param underLying
     * @return
     */
    public static GPCException instantiatedException(String code, String situation, int underLying) {
        GPCException exception = GPCException.exception(code, situation);
        // The numeric cause becomes its own exception with an empty situation and no further
        // chain.
        exception.underlyingException(GPCException.exception("" + underLying));
        return exception;
    }
}
