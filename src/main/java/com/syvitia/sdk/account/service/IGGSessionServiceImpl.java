/*
 * Requests a web single-sign-on token for an access key by posting it as access_token to
 * /client/web_sso_token. The request is built with the UMS builder and sent with a new
 * IGGSDKServiceCall. The finish handler passes transport errors through unchanged; otherwise it
 * builds the token from the body's data object. Every failure reports a null token.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGSessionServiceImpl implements IGGSessionService {

    private static final String TAG = "IGGSessionServiceImpl";

    @Override
    public void requestSSOToken(final String accessToken, final RequestSSOTokenListener listener) {
        LogUtils.d(TAG, "requets Web SSO Token.");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);

        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/web_sso_token").heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    @Override
                    public void onFinished(IGGException exception, String result) {
                        if(exception.isOccurred()){
                            LogUtils.d(TAG, "request is error.");
                            exception.printReadableUniqueCode();

                            listener.onFinished(exception, null);
                            return;
                        }

                        // No success flag in the body is checked here: the reply counts as good
                        // whenever it parses and holds a data object, from which the token is
                        // built together with the access key that was sent.
                        try {

                            JSONObject jsonObject = (new JSONObject(result)).getJSONObject("data");
                            IGGSSOToken sessiontoken = IGGSSOToken.createFormJson(accessToken, jsonObject);
                            listener.onFinished(IGGException.noneException(), sessiontoken);

                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            LogUtils.d(TAG, "json data is invalid.");

                            // A body that is not JSON or has no data object yields error
                            // 115005/"10" wrapping 5001.
                            listener.onFinished(IGGException.exception("115005", "10")
                                    .underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });

        // A fresh service call object is built for each request.
        IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
        IGGServiceRequest request = builder.build();
        serviceCall.call(request);
    }
}
