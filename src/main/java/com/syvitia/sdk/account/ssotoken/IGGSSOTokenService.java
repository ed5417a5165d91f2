/*
 * Requests a web SSO token by posting the given access token to the UMS "/client/web_sso_token"
 * endpoint, and the result reaches the caller only through the supplied finish listener. The
 * request is assembled with IGGServiceRequest.Builder and then handed to an IGGServiceCall. That
 * call is built from the shared IGGSDK application, game id and secret key, so IGGSDK must be set
 * up before request is called.
 */
package com.syvitia.sdk.account.ssotoken;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.util.HashMap;

public class IGGSSOTokenService {

    private static final String TAG = "IGGSSOTokenService";


    public void request(String accessToken, IGGServiceRequest.IGGServiceRequestFinishListener  finishListener) {

        Log.d(TAG, "requets Web SSO Token.");

        HashMap<String, String> params = new HashMap<>();
        // The access token is the only form parameter and is put into the map as given.
        params.put("access_token", accessToken);

        IGGServiceRequest.Builder ssoTokenCallBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/web_sso_token"))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(finishListener);


        IGGServiceCall ssoTokenCall = new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey());
        // build() runs here, so everything set on the builder above is fixed at the moment of the
        // call.
        ssoTokenCall.call(ssoTokenCallBuilder.build(), new IGGCGIServiceLegacyRequest());

    }
}
