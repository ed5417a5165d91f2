/*
 * Queries an account's real-name verification state with a GET to a URL built from the token, IGG
 * id and game id. It reports either an IGGRealNameVerificationResult or an IGGException to the
 * listener. A transport failure is mapped by exceptionWithRequestState; otherwise the JSON body is
 * parsed, and a non-zero error code or a parse failure each becomes its own exception. A null
 * listener gets no callback at all.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 该类已经废弃,无需使用
 *
 */
@Deprecated
public class IGGRealNameVerificationService implements RealNameVerificationService {

    private static final String TAG = "IGGRealNameVerificationService";

    @Override
    public void requestState(String token, String IGGID, String gID, final VerificationStateListener listener) {
        // The token, IGG id and game id travel inside the URL, and each call uses a new
        // LegacyServiceClient.
        String urlStr = IGGURLHelper.getRealNameVerificationURL(token, IGGID, gID);
        LegacyServiceClient legacyServiceClient = new LegacyServiceClient();
        legacyServiceClient.getRequest(urlStr, null, 10 * 1000, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGException exception, HTTPResponseLowerCaseHeaders headerFields, String response) {
                // With a null listener the response is dropped unread, even on failure.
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
                    // ends in the catch block rather than producing a partial result.
                    JSONObject errorObj = rootObj.getJSONObject("error");
                    int statusCode = errorObj.getInt("code");
                    // Only code 0 counts as success. Any other value, for example 1, is passed
                    // with 290101 and 10 to build the error, and the listener receives no result.
                    if (statusCode == 0) {
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        int state = dataObj.getInt("state");
                        // Server states -1 to 2 map to unauthorized, submitted, authorized and
                        // denied; any other number, such as 3, becomes unknown.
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

                        // is_adult 0 marks a minor and any other number an adult, and an absent
                        // key leaves the result's default. has() is also true for a JSON null, so
                        // a null value makes getInt throw, and the call fails as a parse error.
                        if (dataObj.has("is_adult")) {
                            if (dataObj.getInt("is_adult") == 0) {
                                result.setMinor(true);
                            } else {
                                result.setMinor(false);
                            }
                        }
                        // isNull treats a missing key and a JSON null alike, so juveniles_level
                        // and extra are both optional.
                        if (!dataObj.isNull("juveniles_level")) {
                            result.setJuvenilesLevel(dataObj.getInt("juveniles_level"));
                        }
                        if (!dataObj.isNull("extra")) {
                            JSONObject extraObj = dataObj.getJSONObject("extra");
                            if (!extraObj.isNull("today_is_legal_holiday")) {
                                // today_is_legal_holiday 0 means no holiday; any other number
                                // means a holiday.
                                if (extraObj.getInt("today_is_legal_holiday") == 0) {
                                    result.setHoliday(false);
                                } else {
                                    result.setHoliday(true);
                                }
                            }
                        }
                        if (!dataObj.isNull("juveniles_level")) {
                            result.setJuvenilesLevel(dataObj.getInt("juveniles_level"));
                        }
                        if (!dataObj.isNull("extra")) {
                            JSONObject extraObj = dataObj.getJSONObject("extra");
                            if (!extraObj.isNull("today_is_legal_holiday")) {
                                if (extraObj.getInt("today_is_legal_holiday") == 0) {
                                    result.setHoliday(false);
                                } else {
                                    result.setHoliday(true);
                                }
                            }
                        }
                        if (!dataObj.isNull("juveniles_level")) {
                            result.setJuvenilesLevel(dataObj.getInt("juveniles_level"));
                        }
                        if (!dataObj.isNull("extra")) {
                            JSONObject extraObj = dataObj.getJSONObject("extra");
                            if (!extraObj.isNull("today_is_legal_holiday")) {
                                if (extraObj.getInt("today_is_legal_holiday") == 0) {
                                    result.setHoliday(false);
                                } else {
                                    result.setHoliday(true);
                                }
                            }
                        }
                        listener.onResult(IGGException.noneException(), result);

                    } else {
                        IGGException eneratedIGGException = IGGExceptionUtils.instantiatedIGGException("290101", "10", statusCode);
                        listener.onResult(eneratedIGGException, null);
                    }
                } catch (JSONException e) {
                    // Any JSON failure is reported as 290104 / 20 wrapping a 301 exception. The
                    // listener is non-null here because of the check at the top of the callback.
                    LogUtils.e(TAG, "", e);
                    IGGException underlyingException = IGGException.exception("301");
                    IGGException exception2 = IGGException.exception("290104", "20").underlyingException(underlyingException);
                    listener.onResult(exception2, null);
                }
            }
        });
    }

    /**
     * Maps a transport failure by its integer code: 4000 or 6000 give 290103 / 32, 5000 or 5001
     * give 290104 / 20, and anything else gives 290102 / 10. Each result wraps a new exception
     * carrying the original code string.
     */
    private IGGException exceptionWithRequestState(IGGException exception) {
        IGGException exceptionResult;
        IGGException se = IGGException.exception(exception.getCode());
        int code = 0;

        // If getCodeInteger throws, code stays 0 and falls to the default 290102 / 10.
        try {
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
