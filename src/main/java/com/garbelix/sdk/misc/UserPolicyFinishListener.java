/*
 * Turns the finish event of a user-policy query into one onComplete call on the policy listener.
 * When the request failed and the underlying code is 401, it reads the server's sub-code from the
 * response body and wraps it under a fixed code. Other request failures go through the UGC policy
 * error code. On success it builds a scenario policy from the response data object. Any exception
 * while handling these cases, including JSON parsing, reports a fixed parse code with a null
 * policy. A null callback means nothing is reported.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.blacklistedword.GPCUGCErrorCode;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentScenarioPolicy;
import com.garbelix.sdk.blacklistedword.listener.GPCUserPolicyListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class UserPolicyFinishListener implements GPCServiceRequest.GPCServiceRequestFinishListener {
    public final UserGeneratedContentService service;
    public final GPCUserPolicyListener callback;

    public UserPolicyFinishListener(UserGeneratedContentService service, GPCUserPolicyListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onFinished(GPCException exception, String responseData, GPCServiceRequest.ResponseExtraData extraData) {
        try {
            if (exception.isOccurred()) {
                // request exception
                LogUtils.d("UserGeneratedContentService", "request is error.");
                // Comparing from the constant side means a null underlying code falls through to
                // the generic branch.
                if (String.valueOf(401).equals(exception.getUnderlyingException().getCode())) {
                    // ssoToken invalid
                    int subCode = GPCGeneralResponse.generatorV2(responseData).getError().getCode();
                    GPCException exception1 = GPCException.exception(String.valueOf(subCode));
                    GPCException exception2 = GPCException.exception(
                            "381105");
                    exception2.underlyingException(exception1);

                    if (callback != null) {
                        callback.onComplete(exception2, null);
                    }
                } else {
                    GPCException exception1 = GPCUGCErrorCode.UGC_GET_USER_POLICY.generate(exception);
                    if (callback != null) {
                        callback.onComplete(exception1, null);
                    }
                }

            } else {
                // return 200
                GPCGeneralResponse response = GPCGeneralResponse.generatorV2(responseData);
                JSONObject jsonObject = new JSONObject(response.getData());
                // A data string that is not a JSON object throws above and is reported as the
                // parse failure.
                GPCUserGeneratedContentScenarioPolicy policy = new GPCUserGeneratedContentScenarioPolicy(jsonObject);

                if (callback != null) {
                    callback.onComplete(GPCException.noneException(), policy);
                }
            }
        } catch (Exception e) {
            // parse exception
            GPCException exception1 = GPCException.exception(
                    "381104");
            // Reached from any exception raised in either branch above.
            if (callback != null) {
                callback.onComplete(exception1, null);
            }
        }
    }
}
