/*
 * Error value made of a string code, a situation, an optional suggestion and an optional
 * underlying GPCException, which together form a chain walked at most ten links deep. The code "0"
 * means no error: noneException builds that value, and isNone and isOccurred test for it.
 * Instances come only from the static factories, whose chained setters return this.
 * createException wraps a lower-level error, choosing the new code from a map and the situation
 * from the error's integer code.
 */
package com.garbelix.sdk.error;

import com.garbelix.util.LogUtils;
import com.syvitia.sdk.error.UnderlyingErrorCode;

import java.util.Map;


public class GPCException extends Exception {

    private static final String NO_EXCEPTION_CODE = "0";
    private static final String TAG = "GPCException";

    private String code;
    private String suggestion;
    private String situation;
    private GPCException underlyingException;

    private GPCException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    public boolean isNone() {
        return NO_EXCEPTION_CODE.equals(this.code);
    }

    public boolean isOccurred() {
        return (!NO_EXCEPTION_CODE.equals(this.code));
    }

    public String getCode() {
        // Reading the code of an error logs its whole chain as a side effect; createException
        // reads both getCode and getCodeInteger, so a wrapped error's chain is logged twice.
        if (isOccurred()) {
            printReadableUniqueCode();
        }
        return code;
    }

    /**
     * Returns only the next link's code, never deeper ones, and an empty string when there is no
     * underlying error.
     */
    public String getBaseErrorCode() {
        if (underlyingException != null) {
            return underlyingException.code;
        }
        return "";
    }

    public String getSituation() {
        return this.situation;
    }

    public String getSuggestion() {
        return this.suggestion;
    }

    public GPCException suggestion(String sug) {
        this.suggestion = sug;
        return this;
    }

    public GPCException getUnderlyingException() {
        return this.underlyingException;
    }

    public GPCException underlyingException(GPCException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    /**
     * 沿底层异常链拼出的错误码，如 "110202-4000"；最多10层
     */
    public String getReadableUniqueCode() {
        StringBuilder builder = new StringBuilder();
        GPCException e = this;
        int counter = 0;
        // The cap stops at ten codes, which also bounds a chain that loops back on itself.
        int maxDepth = 10;

        while (e != null && counter < maxDepth) {
            if (counter > 0) {
                builder.append("-");
            }
            builder.append(e.code);
            e = e.underlyingException;
            counter++;
        }

        return builder.toString();
    }

    // 沿底层异常链逐级打印错误码，最多10层
    public void printReadableUniqueCode() {
        GPCException e = this;
        int counter = 0;
        int maxDepth = 10;

        while (e != null && counter < maxDepth) {
            // Each link logs its own code together with its direct child's code, so every inner
            // code appears on two lines.
            e.printUnderlyingException();
            e = e.underlyingException;
            counter++;
        }
    }

    private void printUnderlyingException() {
        LogUtils.e(TAG, "error code:" + code + ", underlying error code:" + getBaseErrorCode());
    }

    public int getCodeInteger() {
        try {
            if (isOccurred()) {
                printReadableUniqueCode();
            }
            // A non-numeric code makes parseInt throw; the error is logged and 0 is returned, the
            // same number as the no-error code.
            return Integer.parseInt(code);
        } catch (Exception e) {
            LogUtils.e(TAG, "transform code to Integer error." + "code:" + code, e);
            return 0;
        }
    }

    @Override
    public String toString() {
        return "GPCException{" +
                "code='" + code + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", situation='" + situation + '\'' +
                ", underlyingException=" + underlyingException +
                '}';
    }

    public static GPCException exception(String code, String suggestion, String situation, GPCException underlyingException) {
        return new GPCException(code, situation).suggestion(suggestion).underlyingException(underlyingException);
    }

    public static GPCException exception(String code, String situation) {
        return new GPCException(code, situation);
    }

    public static GPCException exception(String code) {
        return new GPCException(code, "");
    }

    public static GPCException noneException() {
        return new GPCException(NO_EXCEPTION_CODE, "").suggestion("").underlyingException(null);
    }

    public static GPCException createException(GPCException error, Map<String, String> codeMap, String defaultErrorCode) {
        // With "4000" mapped to "116102", an error coded "4000" gets 116102 only when its integer
        // code hits one of the network or remote cases below; any other case uses defaultErrorCode
        // and ignores the map.
        String underlyingGPCErrorCode = codeMap.get(error.getCode());
        if (underlyingGPCErrorCode == null) {
            underlyingGPCErrorCode = defaultErrorCode;
        }

        GPCException ex;
        switch (error.getCodeInteger()) {
            case UnderlyingErrorCode.ServiceErrorCode.INVALID_REQUEST_URL:
            case UnderlyingErrorCode.ServiceErrorCode.SYSTEM_NETWORK_ERROR:
                //网络问题
                ex = GPCException.exception(underlyingGPCErrorCode, "32")
                        .underlyingException(error);
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_SERVICE_ERROR:
                //服务端错误
                ex = GPCException.exception(underlyingGPCErrorCode, "20")
                        .underlyingException(error);
                break;
            default:
                //其他错误，使用默认错误码
                ex = GPCException.exception(defaultErrorCode, "10")
                        .underlyingException(error);
                break;
        }

        return ex;

    }

}
