/*
 * Queries real-name verification state through the shared service client taken from ModulesManager
 * at construction. It sends the SSO token, IGG id and game id as parameters of a GET to
 * /ums/verify/get_verify_state. The response is parsed into an IGGRealNameVerificationResult
 * carrying state, minor flag, juveniles level, holiday flag and cache timing, or into an
 * IGGException. Transport failures are mapped by exceptionWithRequestState, a non-zero error code
 * and parse failures get their own exceptions, and a null listener gets no callback at all.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGRealNameVerificationServiceAGImpl implements RealNameVerificationService {

    private static final String TAG = "IGGRealNameVerificationServiceAGImpl";

    /**
     * Fetched once in the constructor, so ModulesManager's service factory has to be available
     * when this object is built.
     */
    private ILegacyServiceClient service;

    public IGGRealNameVerificationServiceAGImpl(){
        service = ModulesManager.serviceFactory().getService();
    }

    @Override
    public void requestState(String token, String IGGID, String gID, final VerificationStateListener listener) {
        // The three values go into the map exactly as given, including null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sso_token", token);
        params.put("iggid", IGGID);
        params.put("gID", gID);

        service.getRequest("/ums/verify/get_verify_state", params, 10 * 1000, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGException exception, HTTPResponseLowerCaseHeaders headerFields, String response) {
                if (listener == null) {
                    return;
                }
                if (exception.isOccurred()) {
                    listener.onResult(exceptionWithRequestState(exception), null);
                    return;
                }
                /*
                 * 解析顺序:
                 * 1、状态码
                 * 2、data.state
                 * 3、data.is_adult
                 * 4、data.juveniles_level
                 * 5、extra.today_is_legal_holiday
                 * */

                try {
                    JSONObject rootObj = new JSONObject(response);
                    IGGRealNameVerificationResult result = new IGGRealNameVerificationResult();
                    // A missing error object, code, data object or state throws JSONException and
                    // ends in the catch block.
                    JSONObject errorObj = rootObj.getJSONObject("error");
                    int statusCode = errorObj.getInt("code");
                    if (statusCode == 0) {
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        int state = dataObj.getInt("state");
                        // -1, 0, 1 and 2 map to unauthorized, submitted, authorized and denied;
                        // any other value, such as 5, maps to unknown.
                        switch (state) {
                            case -1:
                                result.setState(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized);
                                break;
                            case 0:
                                result.setState(IGGRealNameVerificationState.IGGRealNameVerificationSumbitted);
                                break;
                            case 1:
                                result.setState(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized);
                                break;
                            case 2:
                                result.setState(IGGRealNameVerificationState.IGGRealNameVerificationDenied);
                                break;
                            default:
                                result.setState(IGGRealNameVerificationState.IGGRealNameVerificationUnknow);
                                break;
                        }

                        // is_adult 0 sets minor, any other number clears it, and an absent key
                        // leaves the default. Because has() is also true for a JSON null, a null
                        // value throws and becomes a parse error.
                        if (dataObj.has("is_adult")) {
                            if (dataObj.getInt("is_adult") == 0) {
                                result.setMinor(true);
                            } else {
                                result.setMinor(false);
                            }
                        }
                        if (!dataObj.isNull("juveniles_level")) {
                            result.setJuvenilesLevel(dataObj.getInt("juveniles_level"));
                        }
                        // These optional blocks are guarded with isNull, which treats a missing
                        // key and a JSON null alike.
                        if (!dataObj.isNull("extra")) {
                            JSONObject extraObj = dataObj.getJSONObject("extra");
                            if (!extraObj.isNull("today_is_legal_holiday")) {
                                // 0 means no holiday; any other number means a holiday.
                                if (extraObj.getInt("today_is_legal_holiday") == 0) {
                                    result.setHoliday(false);
                                } else {
                                    result.setHoliday(true);
                                }
                            }
                        }
                        // duration and expires_at are read as longs and each is set only when
                        // present, with no change to the value.
                        if (!dataObj.isNull("cache")) {
                            JSONObject cacheObj = dataObj.getJSONObject("cache");
                            if (!cacheObj.isNull("duration")) {
                                result.setDuration(cacheObj.getLong("duration"));
                            }
                            if (!cacheObj.isNull("expires_at")) {
                                result.setExpiresAt(cacheObj.getLong("expires_at"));
                            }
                        }
                        listener.onResult(IGGException.noneException(), result);

                    } else {
                        // A non-zero code, for example 1, is passed with 290101 and 10 to build
                        // the error, and no result is given.
                        IGGException eneratedIGGException = IGGExceptionUtils.instantiatedIGGException("290101", "10", statusCode);
                        listener.onResult(eneratedIGGException, null);
                    }
                } catch (JSONException e) {
                    // Parse failures become 290104 / 20 wrapping a 301 exception; the listener is
                    // known to be non-null here.
                    LogUtils.e(TAG, "", e);
                    IGGException underlyingException = IGGException.exception("301");
                    IGGException exception2 = IGGException.exception("290104", "20").underlyingException(underlyingException);
                    listener.onResult(exception2, null);
                }
            }
        });
    }

    /**
     * 4000 or 6000 give 290103 / 32, 5000 or 5001 give 290104 / 20, and any other code gives
     * 290102 / 10. Each wraps a new exception built from the original code string.
     */
    private IGGException exceptionWithRequestState(IGGException exception) {
        IGGException exceptionResult;
        IGGException se = IGGException.exception(exception.getCode());
        int code = 0;

        try {
            // If getCodeInteger throws, code stays 0, so the default branch applies.
            code = exception.getCodeInteger();

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        switch (code) {
            case 4000:
            case 6000:
                exceptionResult = IGGException.exception("290103", "32").underlyingException(se);
                break;
            case 5000:
            case 5001:
                exceptionResult = IGGException.exception("290104", "20").underlyingException(se);
                break;
            default:
                exceptionResult = IGGException.exception("290102", "10").underlyingException(se);
                break;
        }
        return exceptionResult;
    }

}
