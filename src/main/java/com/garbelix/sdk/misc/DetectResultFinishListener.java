/*
 * Turns the finish event of a content-check request into one onComplete call on the detect
 * listener. When the request failed and the underlying code is 401, it reads the server's sub-code
 * from the response body and wraps it under a fixed code. Other request failures go through the
 * UGC detector error code. On success it parses the response data into the result object that was
 * filled before the request was sent. Any exception while handling these cases, including JSON
 * parsing, reports a fixed parse code with a null result. A null callback means nothing is
 * reported.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.blacklistedword.GPCUGCErrorCode;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentDetectResult;
import com.garbelix.sdk.blacklistedword.listener.GPCDetectResultListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class DetectResultFinishListener implements GPCServiceRequest.GPCServiceRequestFinishListener {
    public final UserGeneratedContentService service;
    public final GPCDetectResultListener callback;
    /**
     * Already holds the request's fields; setup adds the server's verdict to this same instance,
     * which is then passed back.
     */
    public final GPCUserGeneratedContentDetectResult result;


    public DetectResultFinishListener(UserGeneratedContentService service, GPCDetectResultListener callback,
            GPCUserGeneratedContentDetectResult result) {
        this.service = service;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onFinished(GPCException exception, String responseData, GPCServiceRequest.ResponseExtraData extraData) {
        try {
            if (exception.isOccurred()) {
                // request exception
                LogUtils.d("UserGeneratedContentService", "request is error.");
                // Comparing from the constant side means a null underlying code simply falls
                // through to the generic branch.
                if (String.valueOf(401).equals(exception.getUnderlyingException().getCode())) {
                    // ssoToken invalid
                    int subCode = GPCGeneralResponse.generatorV2(responseData).getError().getCode();
                    GPCException exception1 = GPCException.exception(String.valueOf(subCode));
                    GPCException exception2 = GPCException.exception(
                            "381205");
                    exception2.underlyingException(exception1);

                    if (callback != null) {
                        callback.onComplete(exception2, null);
                    }
                } else {
                    GPCException exception1 = GPCUGCErrorCode.UGC_DETECTOR.generate(exception);
                    if (callback != null) {
                        callback.onComplete(exception1, null);
                    }
                }

            } else {
                // return 200
                GPCGeneralResponse response = GPCGeneralResponse.generatorV2(responseData);
                JSONObject jsonObject = new JSONObject(response.getData());
                // An empty or non-object data string throws here and is reported as the parse
                // failure.
                result.setup(jsonObject);

                if (callback != null) {
                    callback.onComplete(GPCException.noneException(), result);
                }
            }
        } catch (Exception e) {
            // parse exception
            GPCException exception1 = GPCException.exception(
                    "381204");
            // Reached from any exception raised in either branch above.
            if (callback != null) {
                callback.onComplete(exception1, null);
            }
        }
    }
}
