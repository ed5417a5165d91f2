/*
 * Carries an SDK error as a string code plus a situation, an optional suggestion and a chain of
 * wrapped IGGExceptions, built through the static exception factories and the fluent setters that
 * return this. Code "0" marks the no-error value from noneException and is what isNone and
 * isOccurred test. Reading the code through getCode or getCodeInteger logs the chain whenever the
 * code is not "0", and createException wraps a base error into an operation code chosen from a
 * code map and the base code's category.
 */
package com.syvitia.sdk.error;

import com.syvitia.util.LogUtils;

import java.util.Map;


public class IGGException extends Exception {

    private static final String NO_EXCEPTION_CODE = "0";
    private static final String TAG = "IGGException";

    private String code;
    private String suggestion;
    private String situation;
    private IGGException underlyingException;

    private IGGException(String code, String situation) {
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
        if (isOccurred()) {
            printReadableUniqueCode();
        }
        return code;
    }

    public String getBaseErrorCode() {
        if (underlyingException != null) {
            // Reads the wrapped code directly, skipping getCode's logging, since
            // printUnderlyingException calls this for every link.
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

    public IGGException suggestion(String sug) {
        this.suggestion = sug;
        return this;
    }

    public IGGException getUnderlyingException() {
        return this.underlyingException;
    }

    public IGGException underlyingException(IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }


    // 沿底层异常链逐级打印错误码，最多10层
    public void printReadableUniqueCode() {

        // ep runs one link ahead of e, so each pass logs e's code with its child's code and then
        // steps both down; the cap of 10 also ends the loop if a chain links back to itself.
        IGGException e = this, ep = underlyingException;
        int counter = 0;
        int maxDepth = 10;

        while (true) {
            if (e == null || counter >= maxDepth) {
                break;
            }
            e.printUnderlyingException();
            IGGException t = ep;
            if (ep != null) {
                ep = ep.underlyingException;
            }
            e = t;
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
            // A non-numeric or null code throws NumberFormatException, which is logged and turned
            // into 0; 0 matches no service case, so both createException and
            // IGGExceptionMapping.generate treat it as unknown.
            return Integer.parseInt(code);
        } catch (Exception e) {
            LogUtils.e(TAG, "transform code to Integer error." + "code:" + code, e);
            return 0;
        }
    }

    @Override
    public String toString() {
        return "IGGException{" +
                "code='" + code + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", situation='" + situation + '\'' +
                ", underlyingException=" + underlyingException +
                '}';
    }

    public static IGGException exception(String code, String suggestion, String situation, IGGException underlyingException) {
        return new IGGException(code, situation).suggestion(suggestion).underlyingException(underlyingException);
    }

    public static IGGException exception(String code, String situation) {
        return new IGGException(code, situation);
    }

    public static IGGException exception(String code) {
        return new IGGException(code, "");
    }

    public static IGGException noneException() {
        // Unlike exception(code) and exception(code, situation), which leave suggestion null, this
        // sets it to "".
        return new IGGException(NO_EXCEPTION_CODE, "").suggestion("").underlyingException(null);
    }

    public static IGGException createException(IGGException error, Map<String, String> codeMap, String defaultErrorCode) {
        // getCode here logs the base chain, and getCodeInteger below logs it again whenever the
        // code is not "0".
        String underlyingIGGErrorCode = codeMap.get(error.getCode());
        if (underlyingIGGErrorCode == null) {
            underlyingIGGErrorCode = defaultErrorCode;
        }

        IGGException ex;
        switch (error.getCodeInteger()) {
            case UnderlyingErrorCode.ServiceErrorCode.INVALID_REQUEST_URL:
            case UnderlyingErrorCode.ServiceErrorCode.SYSTEM_NETWORK_ERROR:
                //网络问题
                ex = IGGException.exception(underlyingIGGErrorCode, "32")
                        .underlyingException(error);
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_SERVICE_ERROR:
                //服务端错误
                ex = IGGException.exception(underlyingIGGErrorCode, "20")
                        .underlyingException(error);
                break;
            default:
                //其他错误，使用默认错误码
                ex = IGGException.exception(defaultErrorCode, "10")
                        .underlyingException(error);
                break;
        }

        return ex;

    }

}
