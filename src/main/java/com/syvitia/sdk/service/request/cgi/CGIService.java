/*
 * Sends GET and POST requests through a legacy service client and turns each raw reply into a JSON
 * result for a CGIRequestListener. Each request method passes the client an anonymous callback
 * that routes the error, status code and body to one of two parsers. postWithFlatStruct and
 * getWithUnflatStruct use parseCGIResponse, which unwraps a "result" object, and for the unflat
 * form its "0" child; the public post and get overloads use parseCGIGeneralResponse, which
 * delivers the whole parsed object. Both parsers strip a fixed 32-character tail before parsing
 * and report failures through the listener instead of throwing.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CGIService implements ICGIService {
    public static final String TAG = "CGIService";

    /**
     * Created once per CGIService instance; every GET and POST from that instance goes through
     * this client.
     */
    private ILegacyServiceClient service   = Factory.serviceFactory().createService();

    @Override
    public void postWithFlatStruct(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener) {
        // Flat form: the listener receives the "result" object of the reply directly.
        this.post(url, params, connectTimeout, readTimeout, true, headersDelegate, cgiRequestListener);
    }

    @Override
    public void getWithUnflatStruct(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener) {
        // Unflat form: the listener receives result["0"], one level deeper than in the flat form.
        this.get(url, params, connectTimeout, readTimeout, false, headersDelegate, cgiRequestListener);
    }

    /**
     * Checks run in a fixed order, and the first failure ends the call with a single callback: a
     * transport error is passed on as given, a non-200 status reports "6000", a null body "5000",
     * and a body under 32 characters or unparsable JSON "5001". On success the error is
     * noneException() and the text passed on is the body without its tail.
     */
    private void parseCGIResponse(IGGException error, Integer statusCode, String responseString, boolean isFlatStruct, CGIRequestListener cgiRequestListener) {
        if(error.isOccurred()){
            LogUtils.e("CGIPostRequest", "CGIPostRequest failed responseString:"+responseString);
            cgiRequestListener.onCGIRequestFinished(error, null, responseString);
            return;
        }

        if(statusCode != 200){
            LogUtils.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("6000"), null, responseString);
            return;
        }

        if(responseString == null){
            LogUtils.e(TAG, "Can not read response content");
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("5000"), null, responseString);
            return;
        }

        // The substring below needs at least 32 characters; a body of exactly 32 leaves an empty
        // string, which fails JSON parsing and reports "5001".
        if (responseString.length() < 32) {
            LogUtils.e(TAG, "The length of response content is invalid. Actual length is: " + responseString.length());
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
            return;
        }

        // drop the trailing 32 characters before parsing the JSON body
        String sign = responseString.substring(0, responseString.length() - 32);

        // Worked example: a 45-character reply keeps its first 13 characters, such as
        // {"result":{}}, and drops the last 32; the flat form would then hand the listener an
        // empty object.
        LogUtils.i(TAG,"result:" + sign);
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(sign);
            // In both branches a missing or non-object "result" yields null with noneException(),
            // so a successful callback can still carry a null object.
            if(isFlatStruct){
                cgiRequestListener.onCGIRequestFinished(IGGException.noneException(), getJSONObject("result", resultObject), sign);
            }else{
                JSONObject object = getJSONObject("result", resultObject);
                // The "0" lookup runs only when "result" was found; otherwise null is passed on
                // unchanged.
                if(object != null){
                    object = getJSONObject("0", object);
                }
                cgiRequestListener.onCGIRequestFinished(IGGException.noneException(), object, sign);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            // A parse failure passes back the untrimmed reply, while the success path passes the
            // trimmed text.
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
        }
    }

    /**
     * Returns parent[key] as an object, or null after logging when the key is missing, the value
     * is not a JSON object, or parent is null.
     */
    private JSONObject getJSONObject(String key, JSONObject parent){
        JSONObject child = null;
        try {
            child = parent.getJSONObject(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return child;
    }

    /**
     * flatStruct is captured by the callback and selects which unwrapping parseCGIResponse
     * applies.
     */
    protected void get(String url,  HashMap<String, String> params, int connectTimeout, int readTimeout, final boolean flatStruct, HTTPRequestHeadersDelegate headersDelegate, final CGIRequestListener cgiRequestListener){
        service.getRequest(url, params, connectTimeout, readTimeout, headersDelegate, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                parseCGIResponse(error, statusCode, responseString, flatStruct, cgiRequestListener);
            }
        });
    }

    protected void post(String url,  HashMap<String, String> params, int connectTimeout, int readTimeout, final boolean flatStruct, HTTPRequestHeadersDelegate headersDelegate, final CGIRequestListener cgiRequestListener) {
        service.postRequest(url, params, connectTimeout, readTimeout, headersDelegate, new ILegacyServiceClient.GeneralRequestListener(){
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                parseCGIResponse(error, statusCode, responseString, flatStruct, cgiRequestListener);
            }
        });
    }

    /**
     * Same check order as parseCGIResponse, with three differences: a null body reports "5001"
     * rather than "5000", the listener gets the whole top-level JSON object, and the text passed
     * on success is the full reply including its 32-character tail.
     */
    private void parseCGIGeneralResponse(IGGException error, Integer statusCode, String responseString, CGIRequestListener cgiRequestListener) {
        if(error.isOccurred()){
            cgiRequestListener.onCGIRequestFinished(error, null, responseString);
            return;
        }

        if(statusCode != 200){
            LogUtils.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("6000"), null, responseString);
            return;
        }

        if(responseString == null){
            LogUtils.e(TAG, "Can not read response content");
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
            return;
        }

        if (responseString.length() < 32) {
            LogUtils.e(TAG, "The length of response content is invalid. Actual length is: " + responseString.length());
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
            return;
        }

        // drop the trailing 32 characters before parsing the JSON body
        String sign = responseString.substring(0, responseString.length() - 32);

        LogUtils.i(TAG,"CGIGeneralPostRequest result:" + sign);
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(sign);
            cgiRequestListener.onCGIRequestFinished(IGGException.noneException(), resultObject, responseString);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            cgiRequestListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
        }
    }

    /**
     * Uses 15000 for both the connect and read timeouts and sends no header delegate.
     */
    @Override
    public void post(String url, HashMap<String, String> params, CGIRequestListener cgiRequestListener) {
        this.post(url, params, 15000, 15000, null, cgiRequestListener);
    }

    @Override
    public void post(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener) {
        this.post(url, params, 15000, 15000, headersDelegate, cgiRequestListener);
    }

    /**
     * Unlike postWithFlatStruct, replies here go to parseCGIGeneralResponse, so no "result"
     * unwrapping takes place.
     */
    @Override
    public void post(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, final CGIRequestListener cgiRequestListener) {
        service.postRequest(url, params, connectTimeout, readTimeout, headersDelegate, new ILegacyServiceClient.GeneralRequestListener(){
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                parseCGIGeneralResponse(error, statusCode, responseString, cgiRequestListener);
            }
        });
    }

    @Override
    public void get(String url, HashMap<String, String> params, CGIRequestListener cgiRequestListener) {
        // Same defaults as the three-argument post: 15000 for both timeouts and no header
        // delegate.
        this.get(url, params, 15000, 15000, null, cgiRequestListener);
    }

    @Override
    public void get(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, CGIRequestListener cgiRequestListener) {
        this.get(url, params, 15000, 15000, headersDelegate, cgiRequestListener);
    }

    /**
     * Routes the reply to parseCGIGeneralResponse, which gives the listener the whole parsed
     * object.
     */
    @Override
    public void get(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, HTTPRequestHeadersDelegate headersDelegate, final CGIRequestListener cgiRequestListener){
        service.getRequest(url, params, connectTimeout, readTimeout, headersDelegate, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                parseCGIGeneralResponse(error, statusCode, responseString, cgiRequestListener);
            }
        });
    }

}
