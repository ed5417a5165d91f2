/*
 * Requests a web single-sign-on token for an access key. requestSSOToken posts the key as
 * access_token to /ums/member/sso_token through an AG-built request. Its finish handler turns the
 * reply into an IGGSSOToken or an exception for the caller's RequestSSOTokenListener. Each path in
 * that handler calls the listener once, with a null token on every failure.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.bean.IGGGeneralResponse;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestAGBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGSessionServiceAGImpl implements IGGSessionService {

    private static final String TAG = "IGGSessionServiceAGImpl";

    @Override
    public void requestSSOToken(final String accessToken, final RequestSSOTokenListener listener) {
        LogUtils.d(TAG, "requets Web SSO Token.");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);

        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/sso_token").heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    @Override
                    public void onFinished(IGGException exception, String result) {
                        // A transport failure passes the request's own exception straight through,
                        // and result is not read.
                        if(exception.isOccurred()){
                            LogUtils.d(TAG, "request is error.");
                            exception.printReadableUniqueCode();

                            listener.onFinished(exception, null);
                            return;
                        }

                        try {

                            // A reply can arrive without a transport error and still report
                            // failure in its body, so the general-response check runs before the
                            // data object is read; a failed check is turned into an exception by
                            // the response itself.
                            IGGGeneralResponse response = IGGGeneralResponse.generator(result);
                            if(response.isSuccess()) {

                                JSONObject jsonObject = (new JSONObject(result)).getJSONObject("data");
                                IGGSSOToken sessiontoken = IGGSSOToken.createFormJson(accessToken, jsonObject);
                                listener.onFinished(IGGException.noneException(), sessiontoken);

                            } else {
                                listener.onFinished(response.createException(), null);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            LogUtils.d(TAG, "json data is invalid.");

                            // A malformed body, including one with no data object, is reported
                            // with the fixed error 115005/"10" wrapping 5001.
                            listener.onFinished(IGGException.exception("115005", "10")
                                    .underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });

        // The request is sent through the service call that the module manager's service factory
        // supplies.
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }
}
