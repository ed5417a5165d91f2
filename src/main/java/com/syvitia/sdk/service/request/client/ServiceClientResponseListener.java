/*
 * Callbacks for one request: a parsed success body, a nonzero business code with its body, or a
 * failure code.
 */
package com.syvitia.sdk.service.request.client;

import org.json.JSONObject;

public interface ServiceClientResponseListener {
    void onSuccess(JSONObject object);

    void onBusinessError(int code, JSONObject object);

    void onFail(int statusCode);
}
